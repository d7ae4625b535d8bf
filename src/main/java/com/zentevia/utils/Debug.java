/*
 * Declares an empty class with no fields or methods.
 */
package com.zentevia.utils;

public class Debug {
}
