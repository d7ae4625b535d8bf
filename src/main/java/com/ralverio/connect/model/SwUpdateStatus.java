package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class SwUpdateStatus {

    private static final String UPDATE_COMPLETE = "Rebooting";
    private static final String UPDATE_FAILED = "Update failed";

    @Element(name = "SWUpdateStatus")
    public int updateStatus;

    @Element(name = "Progress")
    public int progress;

    @Element(name = "SWUpdateDescription")
    public String updateDescription;

    @Element(name = "SWUpdateError", required = false)
    //String, contains the error that occurs in case of an update failed.
    //This field exists only in a case of error.
    public String updateError;

    public boolean isUpdateComplete() {
        return UPDATE_COMPLETE.equalsIgnoreCase(updateDescription);
    }

    public boolean isUpdateFailed() {
        return UPDATE_FAILED.equalsIgnoreCase(updateDescription);
    }

}
