/*
 * Receives the events of a device update; a null Status marks normal progress and a non-null one
 * marks an error.
 */
package com.ralverio.connect.common.update_device;

import com.ralverio.connect.model.Status;

public interface UpdateProgressCallback {
    void onDeviceRestarted();

    void onUpdateInstallComplete();

    void onUpdateDownloadProgress(Status status, int progress);

    void onUpdateInstallProgress(Status status, String message, int progress);
}
