/*
 * Polls the backend's EPG detection status on a private handler thread, for a scan that this
 * service does not start itself. Polling runs first until every transponder has finished short
 * detection, then until every one has finished full detection. Each start command queues a delayed
 * short-phase check, and each check either completes its phase or posts another delayed message to
 * ServiceHandler. Results go out as local broadcasts on one status action, with a global sync
 * broadcast at the end of each phase. The service stops itself after full completion or on any
 * failure it does not retry, and onDestroy clears the handler so no further checks get posted.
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

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * This service periodically queries the backend for EPG scan status.
 * 1. checkShortScanProgress
 * 2. schedule checkShortScanProgress
 * 3. checkFullScanProgress
 * 4. schedule checkFullScanProgress
 */
public class QueryEpgService extends Service {

    private static final String TAG = QueryEpgService.class.getName();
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
     * Built from the package name, giving
     * com.ralverio.connect.services.ACTION_EPG_SYNC_STATUS_CHANGED; receivers read SCAN_STATUS for
     * the event and KEY_SCAN_PROGRESS for a percentage.
     */
    public static final String ACTION_EPG_SCAN_STATUS = QueryEpgService.class.getPackage()
            .getName() + ".ACTION_EPG_SYNC_STATUS_CHANGED";

    /**
     * Pause before every check, including the first one after a start command.
     */
    private static final long SCAN_PROGRESS_DELAY = TimeUnit.SECONDS.toMillis(15);
    /**
     * A failing status query is retried this many times before the service gives up.
     */
    private static final int TOTAL_RETRIES = 2;

    /**
     * Failed queries across both phases, reset only when the short phase completes; it carries
     * over between start commands within one service instance.
     */
    private int retries;
    private Context context;
    /**
     * Volatile because onDestroy clears it on the main thread while checks read it on the handler
     * thread to schedule their follow-up.
     */
    private volatile ServiceHandler serviceHandler;

    public QueryEpgService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No scan is started here, and polling begins at the short phase after one 15 s delay. Each
        // start command queues another delayed check, and each check reschedules itself. Repeated
        // starts therefore run several polling chains on the one handler thread.
        scheduleShortEpgScanProgressCheck();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: stopping service.");
        if (serviceHandler != null) {
            serviceHandler.removeCallbacksAndMessages(null);
            // Pending checks are removed first, so quitting only lets a check that is already
            // running finish, and that check's follow-up is skipped once the field is null.
            serviceHandler.getLooper().quitSafely();
            serviceHandler = null;
        }
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();
        // Status queries block on execute(), so they run on this thread, because Android forbids
        // network access on the main thread.
        HandlerThread handlerThread = new HandlerThread(EPG_SCAN_SERVICE, Thread.MAX_PRIORITY);
        handlerThread.start();
        /*
         * Get the HandlerThread's Looper and use it for our Handler
         */
        serviceHandler = new ServiceHandler(handlerThread.getLooper());
    }

    private void checkShortEpgScanProgress() {
        VBoxHttpControl vBoxHttpControl = VBoxConnect.getHttpControl();
        try {
            Response<EpgDetectionStatusResponse> response =
                    vBoxHttpControl.queryEpgDetectionStatus().execute();
            // Both the HTTP status and the body's success flag must pass; with TOTAL_RETRIES of 2,
            // the first two failures reschedule a check 15 s later and the third broadcasts an
            // error and stops the service.
            if (!response.isSuccessful() || !response.body().isSuccessful()) {
                if (retries < TOTAL_RETRIES) {
                    retries++;
                    scheduleShortEpgScanProgressCheck();
                } else {
                    broadcastError();
                    stopSelf();
                }
            } else {
                EpgDetectionStatus data = response.body().data;
                // A transponder counts as done whether detection succeeded or failed; for example
                // 5 detected plus 1 failed of 8 gives (6 / 8) * 100 = 75, and the float cast
                // avoids an integer result of 0.
                int completed = data.shortDetected + data.shortDetectionFailed;
                int shortProgress = (int) (((float) completed / data.transponders) * 100);
                broadcastScanProgress(SCAN_SHORT_PROGRESS, shortProgress);
                Log.d(TAG, "checkShortEpgScanProgress: " + shortProgress);
                // Completion needs an exact count match; with 0 transponders and 0 completed the
                // division gives NaN, which casts to 0, and the phase still completes.
                if (completed == data.transponders) {
                    onShortScanComplete();
                } else {
                    scheduleShortEpgScanProgressCheck();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "checkScanProgress: ", e);
            broadcastError();
            stopSelf();
        }
    }

    private void scheduleShortEpgScanProgressCheck() {
        // The field is read once, so the null check and the send use the same reference even if
        // onDestroy clears it in between; after destruction the polling chain simply ends.
        ServiceHandler handler = serviceHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(ServiceHandler.MSG_SHORT_EPG_SCAN_PROGRESS,
                    SCAN_PROGRESS_DELAY);
        }
    }

    private void onShortScanComplete() {
        Log.d(TAG, "onShortScanComplete: ");
        // Clearing the counter gives the full phase its own two retries.
        resetRetryCount();
        broadcastCompleteScan(SCAN_SHORT_COMPLETE);
        // Uses the context's global sendBroadcast, unlike the local status events, with the
        // request-sync action.
        broadcastSync(false);
        // The first full-phase check follows at once, without the 15 s delay.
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
                int fullProgress = (int) (((float) completed / data.transponders) * 100);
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
        // Same single-read guard as the short-phase scheduler.
        ServiceHandler handler = serviceHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(ServiceHandler.MSG_FULL_EPG_SCAN_PROGRESS,
                    SCAN_PROGRESS_DELAY);
        }
    }

    private void onFullScanComplete() {
        Log.d(TAG, "onFullScanComplete: ");
        broadcastCompleteScan(SCAN_FULL_COMPLETE);
        // The end of the full phase sends the schedule-sync action before the service stops.
        broadcastSync(true);
        stopSelf();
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
        String action =
                schedule ? "com.ralverio.connect.SCHEDULE_SYNC" : "com.ralverio.connect.REQUEST_SYNC";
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
     * Messages are handled one at a time on the handler thread, so checks from several start
     * commands never run at once and retries is written only from this thread; unknown codes are
     * ignored.
     */
    private final class ServiceHandler extends Handler {

        static final int MSG_SHORT_EPG_SCAN_PROGRESS = 0x00002;
        static final int MSG_FULL_EPG_SCAN_PROGRESS = 0x00003;

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
