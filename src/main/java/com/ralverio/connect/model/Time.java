/*
 * Wraps the current time text read from a Time XML element, kept as a string without parsing.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class Time {

    @Element(name = "Time")
    public String current;

}
