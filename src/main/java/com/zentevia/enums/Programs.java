/*
 * Ids 0 to 5 are schedule states and 0 to 1 are rating flags. Both none constants are 0, which
 * matches VBoxDB's column defaults.
 */
package com.zentevia.enums;

public enum Programs {
    PROGRAM_NO_SCHEDULE(0),
    PROGRAM_REMINDER(1),
    PROGRAM_SCHEDULED_RECORDING(2),
    PROGRAM_RECORDED(3),
    PROGRAM_RECORDED_EXTERNAL(4),
    PROGRAM_RECORDED_SERIES(5),
    PROGRAM_NO_RATING(0),
    PROGRAM_HAS_RATING(1);

    public final int id;

    Programs(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
