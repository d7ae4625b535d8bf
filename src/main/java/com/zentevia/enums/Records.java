/*
 * Record states, each with a numeric id and the text value that is compared against a record's
 * state.
 */
package com.zentevia.enums;

import com.zentevia.objects.Record;

public enum Records {
    RECORD_RECORDED(0, "recorded"),
    RECORD_RECORDING(1, "recording"),
    RECORD_SCHDEULED_RECORDING(2, "scheduled"),
    RECORD_RECORDED_EXTERNAL(3, "External"),
    RECORD_ERROR(4, "Error");


    public final int id;
    public final String value;

    Records(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getID() {
        return id;
    }

    public String getValue() {
        return value;
    }

    /**
     * True only for an exact, case-sensitive match on "External". A null state gives false, and a
     * null record throws NullPointerException.
     */
    public static boolean isExternalRecord(Record record) {
        return record.mState != null && record.mState.equals(Records.RECORD_RECORDED_EXTERNAL.getValue());
    }
}
