/*
 * Declares an empty class with no fields or methods.
 */
package com.zentevia.objects;

public class Stream {
}
