/*
 * Connects the device updater to the UI. start asks the host to show a dialog. startUpdate runs
 * applyUpdate and sends each progress event to the progress view and each error to a failure
 * callback, after dismissing the view. Once the install completes, a 180-second reset countdown
 * shows. Completion is reported when the device answers the ping or when the countdown ends.
 */
package com.ralverio.connect.flow;

import android.os.Handler;

import com.ralverio.connect.common.update_device.DeviceUpdate;
import com.ralverio.connect.common.update_device.UpdateProgressCallback;
import com.ralverio.connect.common.update_device.VBoxDeviceUpdate;
import com.ralverio.connect.model.Status;

public class VBoxDeviceUpdateFlow {
    /**
     * The length of the reset countdown in one-second ticks.
     */
    private static final int DEVICE_UPDATE_SECONDS = 180;
    private DeviceUpdateFlowCallback callback;
    private DeviceUpdateFlowProgress updateProgress;
    private final VBoxDeviceUpdate deviceUpdater;
    /**
     * Taken once at construction, so if the updater's init has not returned yet, this stays the
     * placeholder.
     */
    private final DeviceUpdate deviceUpdate;

    private Handler handler;
    /**
     * The countdown ticks elapsed; only construction sets it to zero.
     */
    private int updateCount = 0;

    public interface DeviceUpdateFlowCallback {
        void showUpdateDialog(VBoxDeviceUpdateFlow deviceUpdateFlow, DeviceUpdate deviceUpdate);

        void onUpdateDownloadFailed(VBoxDeviceUpdateFlow deviceUpdateFlow, Status status);

        void onUpdateInstallFailed(VBoxDeviceUpdateFlow deviceUpdateFlow, Status status);

        void onUpdateComplete();
    }

    public interface DeviceUpdateFlowProgress {
        void showDownloading(String updateVersion, int downloadPercent);

        void showUpdating(String updateDescription, int progress);

        void showDeviceResettingCountdown(int countDown);

        void dismiss();
    }

    public VBoxDeviceUpdateFlow(VBoxDeviceUpdate deviceUpdater, DeviceUpdateFlowCallback callback, DeviceUpdateFlowProgress progress) {
        this.deviceUpdater = deviceUpdater;
        this.callback = callback;
        this.updateProgress = progress;
        this.deviceUpdate = deviceUpdater.getDeviceUpdate();
        // The no-argument Handler binds to the looper of the thread that builds the flow, so that
        // thread must have one.
        this.handler = new Handler();
    }

    public void start() {
        this.callback.showUpdateDialog(this, deviceUpdate);
    }

    public void startUpdate() {
        // Shows 0% at once; applyUpdate reports 0 again before the first poll.
        this.updateProgress.showDownloading(deviceUpdate.updateVersion, 0);
        this.deviceUpdater.applyUpdate(this.deviceUpdate, new UpdateProgressCallback() {
            @Override
            public void onDeviceRestarted() {
                // Clears the pending countdown ticks so the countdown stops once the device is
                // back.
                handler.removeCallbacksAndMessages(null);
                updateProgress.dismiss();
                callback.onUpdateComplete();
            }

            @Override
            public void onUpdateInstallComplete() {
                showDeviceUpdateCountdown();
            }

            @Override
            public void onUpdateDownloadProgress(Status status, int progress) {
                // A null status is a progress update; any other status closes the progress view
                // and passes the error to the host.
                if (status == null) {
                    updateProgress.showDownloading(deviceUpdate.updateVersion, progress);
                } else {
                    updateProgress.dismiss();
                    callback.onUpdateDownloadFailed(VBoxDeviceUpdateFlow.this, status);
                }
            }

            @Override
            public void onUpdateInstallProgress(Status status, String message, int progress) {
                if (status == null) {
                    updateProgress.showUpdating(message, progress);
                } else {
                    updateProgress.dismiss();
                    callback.onUpdateInstallFailed(VBoxDeviceUpdateFlow.this, status);
                }
            }
        });
    }

    private void showDeviceUpdateCountdown() {
        // The first tick runs one second later, so the view starts at 0%.
        updateProgress.showDeviceResettingCountdown(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCount++;
                // For example, tick 45 gives 45/180*100 = 25, and tick 180 gives 100 and ends the
                // countdown.
                int percentage = (int) (((double) updateCount / DEVICE_UPDATE_SECONDS) * 100);
                updateProgress.showDeviceResettingCountdown(percentage);
                if (updateCount < DEVICE_UPDATE_SECONDS) {
                    handler.postDelayed(this, 1000);
                } else {
                    updateProgress.dismiss();
                    callback.onUpdateComplete();
                }
            }
        }, 1000);
    }
}
