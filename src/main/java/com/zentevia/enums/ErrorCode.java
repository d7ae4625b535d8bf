/*
 * Maps result ids 0 to 8, in declaration order, to short text. The name field holds that text,
 * while Enum.name() still returns the constant name, such as REQUEST_TIMEOUT.
 */
package com.zentevia.enums;

public enum ErrorCode {
    ERROR_SUCCESS(0, "Completed Successfully"),
    UNKNOWN_METHOD(1, "unknown method"),
    GENERAL_ERROR(2, "general error"),
    MISSING_PARAMETER(3, "missing parameter"),
    ILLEGAL_PARAMETER(4, "illegal parameter"),
    REQUEST_REJECT(5, "request rejected"),
    MISSING_METHOD(6, "missing method"),
    REQUEST_TIMEOUT(7, "request timeout"),
    REQUEST_ABORTED(8,"request aborted");

    public final int id;
    public final String name;

    ErrorCode(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getID() {
        return id;
    }

    public String getValue() {
        return name;
    }

    /**
     * Scans every constant for the id and returns its text, or "" when none matches (9 gives "").
     * Being an instance method, it needs some constant to call it on.
     */
    public String getValuebyID(int id) {
        for (int j = 0; j < ErrorCode.values().length; j++) {
            if (id == ErrorCode.values()[j].getID()) {
                return ErrorCode.values()[j].getValue();
            }
        }
        return "";
    }
}
