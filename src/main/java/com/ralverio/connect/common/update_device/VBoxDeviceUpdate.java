/*
 * Runs a device software update as a chain of asynchronous DeviceManager calls, timed by a Handler
 * on the main looper. init fetches the update info into deviceUpdate. applyUpdate starts the
 * download on the device and polls its size; at 100% it runs the pre-2.65 workaround when needed,
 * starts the install and polls the install status. Last, it restarts the device and pings it. Each
 * stage reports through the UpdateProgressCallback. The polling fields downloadRetry, lastSize and
 * lastSizeTime are reset at the start of each run.
 */
package com.ralverio.connect.common.update_device;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.Utils;
import com.ralverio.connect.VBoxDevicePingTask;
import com.ralverio.connect.model.DownloadFileUrlToPublic;
import com.ralverio.connect.model.Status;
import com.ralverio.connect.model.SwUpdateStatus;
import com.ralverio.connect.response.Callback;

import java.util.concurrent.TimeUnit;

public class VBoxDeviceUpdate {
    public interface DeviceUpdateCallback {
        void onDeviceUpdateResult(DeviceUpdate deviceUpdate);
    }

    /**
     * Compared part by part as numbers, so "2.60" sorts before this and "2.70" after.
     */
    private static final String WORK_AROUND_VERSION = "2.65";
    /**
     * The pause between successive device calls and between status polls.
     */
    private static final long API_CALL_DELAY = TimeUnit.SECONDS.toMillis(3);
    /**
     * The wait after a restart request before the device is pinged.
     */
    private static final long VBOX_PING_DELAY = TimeUnit.SECONDS.toMillis(10);
    /**
     * The number of extra size queries allowed after query errors across the whole download; a
     * successful poll does not reset the count.
     */
    private static final int DOWNLOAD_RETRY_LIMIT = 3;

    private final DeviceManager deviceManager;
    /**
     * Set to the placeholder by init and replaced when the device returns update info;
     * installUpdate reads its file name.
     */
    private DeviceUpdate deviceUpdate;
    /**
     * True only after init received error code 14; each init clears it.
     */
    private boolean updateInfoNotAvailable = false;
    private Handler handler;
    private int downloadRetry = 0;
    /**
     * The last downloaded byte count seen, with lastSizeTime holding when that count last changed;
     * together they measure a stalled download.
     */
    private long lastSize;
    private long lastSizeTime;

    public VBoxDeviceUpdate(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void init() {
        init(null);
    }

    /**
     * Resets to the placeholder before the query, so the getters report no update until the answer
     * arrives; on any error the callback still receives the placeholder.
     */
    public void init(final DeviceUpdateCallback callback) {
        deviceUpdate = DeviceUpdate.createDefault();
        updateInfoNotAvailable = false;
        // A null status means the query succeeded and result holds the update info.
        deviceManager.isSwUpdateRequired((status, result) -> {
            if (status == null) {
                deviceUpdate = new DeviceUpdate(result);
            } else {
                // error code 14 means the device has no update information
                updateInfoNotAvailable = (status.getErrorCode() == 14);
            }
            if (callback != null) {
                callback.onDeviceUpdateResult(deviceUpdate);
            }
        });
    }

    public boolean isDeviceUpdateAvailable() {
        return deviceUpdate.isUpdateAvailable;
    }

    public boolean isUpdateInfoNotAvailable() {
        return updateInfoNotAvailable;
    }

    public DeviceUpdate getDeviceUpdate() {
        return deviceUpdate;
    }

    public void applyUpdate(DeviceUpdate deviceUpdate, UpdateProgressCallback progressCallback) {
        // The retry budget starts fresh for each update run.
        downloadRetry = 0;

        // start the download task on the device
        deviceManager.downloadFileUrlToPublic(deviceUpdate.getFileUrl(), false, (status, result) -> {
            // The result of the start request is only logged; progress is learned by polling
            // instead.
            Log.d("VBoxDeviceUpdate", "downloadFileUrlToPublic, error: " + status + ", result: " + result);
        });

        // initiate the progress bar
        progressCallback.onUpdateDownloadProgress(null, 0);

        // give the device some initial time to start the download
        // then check the progress of the download
        handler.postDelayed(() -> checkDownloadProgress(deviceUpdate, progressCallback), TimeUnit.SECONDS.toMillis(5));
    }

    /**
     * Polls with the query flag set to true. The same anonymous callback is reused for every poll,
     * so the stall baseline set here covers the whole download.
     */
    private void checkDownloadProgress(final DeviceUpdate deviceUpdate, final UpdateProgressCallback progressCallback) {
        lastSize = 0;
        lastSizeTime = SystemClock.elapsedRealtime();
        // now query the download size
        deviceManager.downloadFileUrlToPublic(deviceUpdate.getFileUrl(), true, new Callback.Get<DownloadFileUrlToPublic>() {
            @Override
            public void onResult(Status status, DownloadFileUrlToPublic result) {
                // Issues the query again with this same callback, which forms the polling loop.
                Runnable retry = () -> {
                    deviceManager.downloadFileUrlToPublic(deviceUpdate.getFileUrl(), true, this);
                };
                if (status == null) {
                    // For example, 30 of 120 bytes gives 25.
                    int percentage = (int) ((((double) result.currentSize) / result.totalSize) * 100);
                    progressCallback.onUpdateDownloadProgress(null, percentage);
                    // Below 100 the code keeps polling until the size stalls; at 100 or more it
                    // moves on to installing.
                    if (percentage < 100) {
                        // A timeout reports an error with the last percentage and ends polling.
                        if (checkDownloadTimeout(result.currentSize)) {
                            progressCallback.onUpdateDownloadProgress(Status.create("Timeout error"), percentage);
                        } else {
                            // keep polling
                            handler.postDelayed(retry, API_CALL_DELAY);
                        }
                    } else {
                        // download is finished
                        // start install update software
                        updateDeviceSoftware(deviceUpdate, progressCallback);
                    }
                } else {
                    // Query errors are retried after one second, at most three times per run;
                    // after that the error is reported with 0 progress and polling stops.
                    if (downloadRetry < DOWNLOAD_RETRY_LIMIT) {
                        downloadRetry++;
                        handler.postDelayed(retry, TimeUnit.SECONDS.toMillis(1));
                    } else {
                        progressCallback.onUpdateDownloadProgress(status, 0);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the size has not changed for at least 30 seconds. Any change records
     * the new size and restarts the clock, so a size stuck since 0 s gives false at 27 s and true
     * at 30 s.
     */
    private boolean checkDownloadTimeout(long currentSize) {
        Log.d("VBoxDeviceUpdate", "checkDownloadTimeout, currentSize: " + currentSize + ", lastSize: " + lastSize);
        if (lastSize != currentSize) {
            // update last size
            lastSize = currentSize;
            lastSizeTime = SystemClock.elapsedRealtime();
        } else {
            // no change in the downloaded file
            // see how much time has passed
            long elapsed = SystemClock.elapsedRealtime() - lastSizeTime;
            return elapsed >= TimeUnit.SECONDS.toMillis(30);
        }
        return false;
    }

    private void updateDeviceSoftware(final DeviceUpdate deviceUpdate, final UpdateProgressCallback progressCallback) {
        // The workaround's result is ignored, and the install is scheduled after API_CALL_DELAY
        // whether or not that call has returned.
        if (Utils.compareVersions(deviceUpdate.currentVersion, WORK_AROUND_VERSION) < 0) {
            // if version is less than 2.65 make the following call
            // updateVersionWorkAroundBeforeV2_65
            deviceManager.updateVersionWorkAroundBeforeV2_65(deviceUpdate.updateFileName, deviceUpdate.updateVersion, (status, result) -> {
            });
        }
        // now wait a bit then begin installing update
        handler.postDelayed(() -> installUpdate(progressCallback), API_CALL_DELAY);
    }

    /**
     * Uses the deviceUpdate field set by init, not the object passed to applyUpdate. The result of
     * doSwUpdate is ignored; polling the install status starts after API_CALL_DELAY.
     */
    private void installUpdate(final UpdateProgressCallback progressCallback) {
        deviceManager.doSwUpdate(deviceUpdate.updateFileName, status -> {
        });
        // now wait a bit then begin monitoring the progress of the update install
        handler.postDelayed(() -> checkUpdateProgress(progressCallback), API_CALL_DELAY);
    }

    /**
     * Polls every API_CALL_DELAY by reusing this callback. The loop ends on complete, on failed or
     * on a query error, and each of these is reported once.
     */
    private void checkUpdateProgress(final UpdateProgressCallback progressCallback) {
        deviceManager.querySwUpdateStatus(new Callback.Get<SwUpdateStatus>() {
            @Override
            public void onResult(Status status, SwUpdateStatus result) {
                if (status == null) {
                    // Complete is checked before failed, so a result that reports both counts as
                    // complete.
                    if (result.isUpdateComplete()) {
                        // update is complete
                        onUpdateInstallComplete(progressCallback);
                    } else if (result.isUpdateFailed()) {
                        // update failed
                        progressCallback.onUpdateInstallProgress(Status.create(result.updateDescription), result.updateDescription, 0);
                    } else {
                        // update still in progress, so show the progress
                        progressCallback.onUpdateInstallProgress(null, result.updateDescription, result.progress);
                        // and then check in a bit
                        handler.postDelayed(() -> deviceManager.querySwUpdateStatus(this), API_CALL_DELAY);
                    }
                } else {
                    // query failed
                    progressCallback.onUpdateInstallProgress(status, status.getDescription(), 0);
                }
            }
        });
    }

    /**
     * Reports completion before the restart is requested; the restart result is ignored.
     * onDeviceRestarted fires only when the ping task reports true, and a false result sends no
     * event.
     */
    private void onUpdateInstallComplete(final UpdateProgressCallback progressCallback) {
        progressCallback.onUpdateInstallComplete();
        // install update is complete
        // done with progress

        // now restart VBox
        deviceManager.systemRestart(restartStatus -> {
        });

        // now ping VBox to see if it has restarted
        handler.postDelayed(() -> new VBoxDevicePingTask(deviceManager, status -> {
            if (status) {
                progressCallback.onDeviceRestarted();
            }
        }).execute(), VBOX_PING_DELAY);
    }
}
