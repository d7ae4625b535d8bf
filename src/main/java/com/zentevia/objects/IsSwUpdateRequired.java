/*
 * A VBoxObject result whose public mUpdateRequired string decides whether a software update is
 * needed.
 */
package com.zentevia.objects;

public class IsSwUpdateRequired extends VBoxObject {
    private static final String UPDATE_REQUIRED = "yes";
    public String mUpdateRequired;

    public IsSwUpdateRequired(String command, String outcome) {
        super(command, outcome);
    }

    /**
     * True only for the exact string "yes". Calling equals on the constant means a null or "Yes"
     * value gives false instead of throwing.
     */
    public boolean isUpdateRequired() {
        return UPDATE_REQUIRED.equals(mUpdateRequired);
    }

    @Override
    public String toString() {
        return "IsSwUpdateRequired [UpdateRequired=" + mUpdateRequired + "]";
    }

}
