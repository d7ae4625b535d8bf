/*
 * Empty XML mapping type; strict = false lets parsing skip any elements the reply contains.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class Series {
}
