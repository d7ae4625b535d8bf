/*
 * Starts an EPG scan on the backend as soon as the service is created, then polls the detection
 * status every 15 seconds on a private handler thread. Polling runs first until the short
 * detection has covered every transponder, then until the full detection has. Every network call
 * is a blocking Retrofit call made inside ServiceHandler's message handling. Each check either
 * finishes its phase or posts a delayed message that runs it again. Progress, completion and
 * errors go out as local broadcasts on one status action, and each finished phase also sends a
 * global sync broadcast.
 */
package com.ralverio.connect.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.VBoxHttpControl;
import com.ralverio.connect.model.EpgDetectionStatus;
import com.ralverio.connect.response.EpgDetectionStatusResponse;
import com.ralverio.connect.response.VBoxResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * This service starts an EPG scan and periodically queries the backend for scan status.
 * 1. checkShortScanProgress
 * 2. schedule checkShortScanProgress
 * 3. checkFullScanProgress
 * 4. schedule checkFullScanProgress
 */
public class EpgScanService extends Service {

    private static final String TAG = EpgScanService.class.getName();
    public static final String EPG_SCAN_SERVICE = "VBoxEpgScanService";
    public static final String SCAN_STATUS = "scan_status";
    public static final String SCAN_STARTED = "scan_started";
    public static final String SCAN_SHORT_PROGRESS = "scan_short_progress";
    public static final String SCAN_SHORT_COMPLETE = "scan_short_complete";
    public static final String SCAN_FULL_PROGRESS = "scan_full_progress";
    public static final String SCAN_FULL_COMPLETE = "scan_full_complete";
    public static final String SCAN_ERROR = "scan_error";
    public static final String KEY_SCAN_PROGRESS = "key_scan_progress";
    /**
     * Receivers filter on this action, read SCAN_STATUS for the event type and, on progress
     * events, KEY_SCAN_PROGRESS for a percentage; the value is this class's package name with the
     * suffix appended.
     */
    public static final String ACTION_EPG_SCAN_STATUS = EpgScanService.class.getPackage().getName() + ".ACTION_EPG_SYNC_STATUS_CHANGED";

    /**
     * Pause between status polls in either phase, 15 000 ms.
     */
    private static final long SCAN_PROGRESS_DELAY = TimeUnit.SECONDS.toMillis(15);
    /**
     * A failing status query is retried this many times; the count is shared by the short phase
     * and, after a reset, the full phase.
     */
    private static final int TOTAL_RETRIES = 2;

    /**
     * Failed status queries since the scan started or since the short phase completed; a
     * successful query does not reset it.
     */
    private int retries;
    /**
     * Last computed percentages, kept so a later start command can replay them.
     */
    private int fullProgress;
    private int shortProgress;
    /**
     * Set once the backend accepts the scan request; gates the progress replay in onStartCommand.
     */
    private boolean scanStarted;
    private Context context;
    private ServiceHandler serviceHandler;

    public EpgScanService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeat start does not launch a second scan, since only onCreate queues the scan
        // request; it re-broadcasts the latest percentages instead, and before the scan is
        // accepted it sends nothing.
        if (scanStarted) {
            broadcastScanProgress(SCAN_SHORT_PROGRESS, shortProgress);
            broadcastScanProgress(SCAN_FULL_PROGRESS, fullProgress);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: stopping service.");
        if (serviceHandler != null) {
            // Pending delayed checks are dropped before the looper quits, so no queued poll runs
            // after destruction; a check already running is not interrupted.
            serviceHandler.removeCallbacksAndMessages(null);
            serviceHandler.getLooper().quit();
            serviceHandler = null;
        }
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();
        // Status queries use blocking execute() calls, so they run on this dedicated thread,
        // because Android forbids network access on the main thread.
        HandlerThread handlerThread = new HandlerThread(EPG_SCAN_SERVICE, Thread.MAX_PRIORITY);
        handlerThread.start();
        /*
         * Get the HandlerThread's Looper and use it for our Handler
         */
        serviceHandler = new ServiceHandler(handlerThread.getLooper());
        // The scan request is the first message, and every later poll is chained from its outcome.
        serviceHandler.sendEmptyMessage(ServiceHandler.MSG_START_SCAN);
    }

    // scan started - check for short scan complete - check for long scan complete
    private void startEpgScan() {
        try {
            Response<VBoxResponse> response = VBoxConnect
                    .getHttpControl()
                    .scanEpg()
                    .execute();
            // Both the HTTP status and the body's own success flag must pass; if either fails the
            // service broadcasts an error and stops, and the start request gets no retry.
            if (!response.isSuccessful() || !response.body().isSuccessful()) {
                broadcastError();
                stopSelf();
            } else {
                scanStarted = true;
                broadcastScanStarted();
                // The first short-phase check runs at once in this same message rather than after
                // the 15 s delay.
                checkShortEpgScanProgress();
            }
        } catch (IOException e) {
            Log.e(TAG, "checkScanProgress: ", e);
            broadcastError();
            stopSelf();
        }
    }

    private void checkShortEpgScanProgress() {
        VBoxHttpControl vBoxHttpControl = VBoxConnect.getHttpControl();
        try {
            Response<EpgDetectionStatusResponse> response =
                    vBoxHttpControl.queryEpgDetectionStatus().execute();
            if (!response.isSuccessful() || !response.body().isSuccessful()) {
                // With TOTAL_RETRIES of 2, the first two failures each reschedule a check 15 s
                // later, and the third failure ends the service.
                if (retries < TOTAL_RETRIES) {
                    retries++;
                    scheduleShotEpgScanProgressCheck();
                } else {
                    broadcastError();
                    stopSelf();
                }
            } else {
                EpgDetectionStatus data = response.body().data;
                // A transponder counts as done whether its detection succeeded or failed; for
                // example 5 detected plus 1 failed of 8 gives (6 / 8) * 100 = 75, and the float
                // cast keeps integer division from yielding 0.
                int completed = data.shortDetected + data.shortDetectionFailed;
                shortProgress = (int) (((float) completed / data.transponders) * 100);
                broadcastScanProgress(SCAN_SHORT_PROGRESS, shortProgress);
                Log.d(TAG, "checkShortEpgScanProgress: " + shortProgress);
                // Completion needs an exact count match; with 0 transponders and 0 completed the
                // division yields NaN, which casts to 0, and the phase still completes.
                if (completed == data.transponders) {
                    onShortScanComplete();
                } else {
                    scheduleShotEpgScanProgressCheck();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "checkScanProgress: ", e);
            broadcastError();
            stopSelf();
        }
    }

    private void scheduleShotEpgScanProgressCheck() {
        serviceHandler
                .sendEmptyMessageDelayed(ServiceHandler.MSG_SHORT_EPG_SCAN_PROGRESS, SCAN_PROGRESS_DELAY);
    }

    private void onShortScanComplete() {
        Log.d(TAG, "onShortScanComplete: ");
        // Clearing the counter gives the full phase its own two retries.
        resetRetryCount();
        broadcastCompleteScan(SCAN_SHORT_COMPLETE);
        // Uses the context's global sendBroadcast, unlike the local status events, with the
        // request-sync action.
        broadcastSync(false);
        // The first full-phase check also follows at once, without the 15 s delay.
        checkFullEpgScanProgress();
    }

    private void resetRetryCount() {
        retries = 0;
    }

    private void checkFullEpgScanProgress() {
        VBoxHttpControl vBoxHttpControl = VBoxConnect.getHttpControl();
        try {
            Response<EpgDetectionStatusResponse> response =
                    vBoxHttpControl.queryEpgDetectionStatus().execute();
            if (!response.isSuccessful() || !response.body().isSuccessful()) {
                if (retries < TOTAL_RETRIES) {
                    retries++;
                    scheduleLongEpgProgressCheck();
                } else {
                    broadcastError();
                    stopSelf();
                }
            } else {
                EpgDetectionStatus data = response.body().data;
                // Same percentage and completion rule as the short phase, applied to the
                // full-detection counters.
                int completed = data.fullyDetected + data.fullDetectionFailed;
                fullProgress = (int) (((float) completed / data.transponders) * 100);
                broadcastScanProgress(SCAN_FULL_PROGRESS, fullProgress);
                Log.d(TAG, "checkFullEpgScanProgress: " + fullProgress);
                if (completed == data.transponders) {
                    onFullScanComplete();
                } else {
                    scheduleLongEpgProgressCheck();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "checkScanProgress: ", e);
            broadcastError();
            stopSelf();
        }
    }

    private void scheduleLongEpgProgressCheck() {
        serviceHandler
                .sendEmptyMessageDelayed(ServiceHandler.MSG_FULL_EPG_SCAN_PROGRESS, SCAN_PROGRESS_DELAY);
    }

    private void onFullScanComplete() {
        Log.d(TAG, "onFullScanComplete: ");
        broadcastCompleteScan(SCAN_FULL_COMPLETE);
        // The end of the scan sends the schedule-sync action before the service stops.
        broadcastSync(true);
        stopSelf();
    }

    private void broadcastScanStarted() {
        Intent intent = new Intent(ACTION_EPG_SCAN_STATUS);
        intent.putExtra(SCAN_STATUS, SCAN_STARTED);
        broadcast(intent);
    }

    private void broadcastScanProgress(String type, int progress) {
        Intent intent = new Intent(ACTION_EPG_SCAN_STATUS);
        intent.putExtra(SCAN_STATUS, type);
        intent.putExtra(KEY_SCAN_PROGRESS, progress);
        broadcast(intent);
    }

    private void broadcastCompleteScan(String type) {
        Intent intent = new Intent(ACTION_EPG_SCAN_STATUS);
        intent.putExtra(SCAN_STATUS, type);
        broadcast(intent);
    }

    private void broadcastSync(boolean schedule) {
        String action = schedule ? "com.ralverio.connect.SCHEDULE_SYNC" : "com.ralverio.connect.REQUEST_SYNC";
        sendBroadcast(new Intent(action));
    }

    private void broadcastError() {
        Intent intent = new Intent(ACTION_EPG_SCAN_STATUS);
        intent.putExtra(SCAN_STATUS, SCAN_ERROR);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        Log.d(TAG, "broadcast: " + intent);
        // Status events stay in this app's process through LocalBroadcastManager, using the
        // application context captured in onCreate.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Messages are processed one at a time on the handler thread, so checks never overlap and the
     * counters and progress fields are written only from this thread; unknown message codes are
     * ignored.
     */
    private final class ServiceHandler extends Handler {

        static final int MSG_START_SCAN = 0x00001;
        static final int MSG_SHORT_EPG_SCAN_PROGRESS = 0x00002;
        static final int MSG_FULL_EPG_SCAN_PROGRESS = 0x00003;

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SCAN:
                    startEpgScan();
                    break;
                case MSG_SHORT_EPG_SCAN_PROGRESS:
                    checkShortEpgScanProgress();
                    break;
                case MSG_FULL_EPG_SCAN_PROGRESS:
                    checkFullEpgScanProgress();
                    break;
            }
        }

    }

}
