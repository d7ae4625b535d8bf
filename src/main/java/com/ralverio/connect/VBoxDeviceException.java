/*
 * Checked exception carrying a device Status, whose error code and description are formatted into
 * the message while the Status itself stays available through getStatus.
 */
package com.ralverio.connect;

import com.ralverio.connect.model.Status;

public class VBoxDeviceException extends Exception {

    private static final String FORMAT = "Error: %d, Reason: %s";
    private final Status status;

    public VBoxDeviceException(Status status) {
        super(String.format(FORMAT, status.getErrorCode(), status.getDescription()));
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

}
