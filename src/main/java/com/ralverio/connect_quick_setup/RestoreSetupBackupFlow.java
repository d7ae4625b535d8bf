/*
 * Decides whether a setup backup can be offered. If the device already has tuners, or the tuner
 * check fails, the caller is told at once to go on with setup. Only when the check succeeds with
 * no tuners are setup backups listed; a non-empty list is kept and reported as available.
 * restoreSetup then restores the first listed file and reports completion or a formatted error.
 * Call start first, because it stores the callback that every path reports through.
 */
package com.ralverio.connect_quick_setup;

import android.util.Log;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.model.BackupFile;

import java.util.List;

public class RestoreSetupBackupFlow {

    private List<BackupFile> setupBackup;
    private final DeviceManager deviceManager;
    private RestoreBackupFlowCallback<RestoreSetupBackupFlow> callback;

    public RestoreSetupBackupFlow(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public void start(RestoreBackupFlowCallback<RestoreSetupBackupFlow> callback) {
        this.callback = callback;
        checkDeviceSetup();
    }

    private void checkDeviceSetup() {
        deviceManager.checkDeviceTunersExist(
                (status, tunersExist) -> {
                    // A null status counts as success; only then is the tuners flag read.
                    if (status == null) {
                        if (tunersExist) {
                            // A device that already has tuners is treated as set up, so no backup
                            // is offered.
                            continueQuickSetup();
                        } else {
                            checkSetupBackup();
                        }
                    } else {
                        // If the tuner check fails, setup goes on rather than stopping with an
                        // error.
                        continueQuickSetup();
                    }
                }
        );
    }

    private void checkSetupBackup() {
        deviceManager.getSetupBackupFiles(
                (status, setupBackup) -> {
                    // An error or an empty list both lead to continuing without a restore.
                    if (status == null && !setupBackup.isEmpty()) {
                        this.setupBackup = setupBackup;
                        callback.onRestoreBackupAvailable(this, true);
                    } else {
                        continueQuickSetup();
                    }
                }
        );
    }

    public void restoreSetup() {
        // Needs a prior successful availability report, since setupBackup is only set there; only
        // the first entry is used.
        BackupFile backupFile = setupBackup.get(0);
        Log.d(RestoreSetupBackupFlow.class.getSimpleName(), "restoreBackup: " + backupFile);
        deviceManager.restoreSetupBackup(backupFile.name,
                (status, result) -> {
                    if (status == null) {
                        callback.onRestoreBackupComplete();
                    } else {
                        // For example, error code 3 with description "failed" is reported as
                        // "Error 3: failed".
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
