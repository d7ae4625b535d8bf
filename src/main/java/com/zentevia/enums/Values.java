/*
 * Each constant keeps one default as both a String and an int, so callers can read either form.
 */
package com.zentevia.enums;

/**
 * Default values read back when nothing was stored.
 */
public enum Values {
    VALUE_EMPTY_STRING(""),
    VALUE_EMPTY_INTEGER(0),
    VALUE_DEFAULT_PARENT_CODE("0000");

    private final String stringValue;
    private final int intValue;

    Values(String value) {
        this.stringValue = value;
        // Text constants return 0 from getInt, because their string is never parsed.
        this.intValue = 0;
    }

    Values(int value) {
        this.stringValue = String.valueOf(value);
        this.intValue = value;
    }

    public String getString() {
        return stringValue;
    }

    public int getInt() {
        return intValue;
    }
}
