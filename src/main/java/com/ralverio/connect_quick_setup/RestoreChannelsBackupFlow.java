/*
 * Looks for channel backups on the device and, if there are any, offers the newest result to the
 * caller through the callback; otherwise tells the caller to go on with setup. Call start first.
 * It stores the callback and the backup list that restoreBackup later needs.
 */
package com.ralverio.connect_quick_setup;

import android.util.Log;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.model.BackupFile;

import java.util.List;

public class RestoreChannelsBackupFlow {

    private List<BackupFile> channelsBackup;
    private final DeviceManager deviceManager;
    private RestoreBackupFlowCallback<RestoreChannelsBackupFlow> callback;

    public RestoreChannelsBackupFlow(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public void start(RestoreBackupFlowCallback<RestoreChannelsBackupFlow> callback) {
        this.callback = callback;
        checkChannelsBackup();
    }

    private void checkChannelsBackup() {
        deviceManager.getChannelsBackupFiles(
                (status, channelsBackup) -> {
                    // A null status counts as success; an error or an empty list both mean no
                    // backup is available.
                    if (status == null && !channelsBackup.isEmpty()) {
                        this.channelsBackup = channelsBackup;
                        // Passing this flow lets the caller invoke restoreBackup on it later.
                        callback.onRestoreBackupAvailable(this, true);
                    } else {
                        continueQuickSetup();
                    }
                }
        );
    }

    public void restoreBackup() {
        // Only the first listed backup is restored, and the list must have been filled by a
        // successful check, or this dereferences null.
        BackupFile backupFile = channelsBackup.get(0);
        Log.d(RestoreChannelsBackupFlow.class.getSimpleName(), "restoreBackup: " + backupFile);
        deviceManager.restoreChannelsBackup(backupFile.name,
                (status, result) -> {
                    if (status == null) {
                        callback.onRestoreBackupComplete();
                    } else {
                        // Failures reach the caller as text, e.g. code 5 with description "busy"
                        // gives "Error 5: busy".
                        callback.onRestoreBackupError(
                                String.format("Error %d: %s", status.getErrorCode(), status.getDescription())
                        );
                    }
                }
        );
    }

    private void continueQuickSetup() {
        callback.onRestoreBackupAvailable(this, false);
    }
}
