/*
 * Runs a bound Android service that applies changed device settings and then drives a two-phase
 * scan: a channel scan, then a short guide (EPG) scan. All device HTTP calls block and run one
 * after another on a background HandlerThread, driven by ServiceHandler messages and by delayed
 * runnables. Results go to the bound client's ClientHandler: progress 0–50 for channels and 50–100
 * for the guide, plus error and phase messages. When a channel backup exists, the flow pauses
 * after the channel scan until the client calls restoreChannelBackup. The client must call
 * setClientHandler before initSetupAndScan, and the public methods need serviceHandler, which is
 * set in onCreate and cleared in onUnbind.
 */
package com.ralverio.connect.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.VBoxDeviceException;
import com.ralverio.connect.VBoxHttpControl;
import com.ralverio.connect.model.Channel;
import com.ralverio.connect.model.EpgDetectionStatus;
import com.ralverio.connect.model.Frequency;
import com.ralverio.connect.model.ScanStatus;
import com.ralverio.connect.model.Status;
import com.ralverio.connect.model.VBoxDeviceSetup;
import com.ralverio.connect.response.ChannelsResponse;
import com.ralverio.connect.response.EpgDetectionStatusResponse;
import com.ralverio.connect.response.LockedFreqResponse;
import com.ralverio.connect.response.ScanStatusResponse;
import com.ralverio.connect.response.VBoxResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class VBoxSetupService extends Service {

    /**
     * Also used as the name of the background thread created in initServiceLooper.
     */
    public static final String SETUP_SCAN_SERVICE = "VBoxSetupScanService";

    /**
     * getService hands the client a direct reference, so the public methods run on the caller's
     * thread and only post work to serviceHandler.
     */
    private final IBinder binder = new SetupScanBinder();

    private static final String TAG = VBoxSetupService.class.getName();
    /**
     * Interval between progress polls; the first channel poll waits 15 + 7 = 22 seconds after the
     * scan is started.
     */
    private static final int SCAN_PROGRESS_DELAY_SECONDS = 15; //15 seconds

    /**
     * Only notifyClient checks this for null; the error, progress and init senders use it
     * directly.
     */
    private ClientHandler clientHandler;
    /**
     * Set to null by destroyService; notifyService and continueEpgScan re-read it and stop when it
     * is null.
     */
    private ServiceHandler serviceHandler;
    private HandlerThread serviceThread;
    private DeviceManager deviceManager;
    private VBoxDeviceSetup deviceSetup;
    /**
     * Number of locked frequencies whose channels were already sent to the client, compared with
     * the device's foundFrequencies; reset to 0 when a scan starts.
     */
    private int scannedFreq = 0;

    /**
     * Set true on the first channel progress poll; cleared by initSetupAndScan, cancelScan and
     * destroyService.
     */
    private boolean scanRunning;

    public class SetupScanBinder extends Binder {
        public VBoxSetupService getService() {
            return VBoxSetupService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        destroyService();
        return false;
    }

    private void destroyService() {
        scanRunning = false;
        serviceHandler.removeCallbacksAndMessages(null);
        serviceHandler = null;
    }

    @Override
    public void onCreate() {
        initServiceLooper();
    }

    @Override
    public void onDestroy() {
        // Quitting discards anything still queued on the service looper.
        serviceThread.quit();
        super.onDestroy();
    }

    private void initServiceLooper() {
        // Background priority suits the blocking network calls made in handleMessage.
        HandlerThread thread = new HandlerThread(SETUP_SCAN_SERVICE, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        serviceThread = thread;
        serviceHandler = new ServiceHandler(thread.getLooper());
    }

    public void setClientHandler(ClientHandler clientHandler) {
        this.clientHandler = clientHandler;
    }

    /**
     * Work is handed to the service thread; scanRunning stays false until the first progress poll
     * runs.
     */
    public void initSetupAndScan(VBoxDeviceSetup setup) {
        scanRunning = false;
        serviceHandler.obtainMessage(ServiceHandler.MSG_INIT_SETUP, setup).sendToTarget();
    }

    public void resumeChannelScan() {
        // Clearing the queue first keeps a single polling loop; for example, a check due in 15
        // seconds is dropped and one runs at once.
        serviceHandler.removeCallbacksAndMessages(null);
        serviceHandler.sendEmptyMessage(ServiceHandler.MSG_CHANNEL_SCAN_PROGRESS);
    }

    public void resumeEpgScan() {
        serviceHandler.removeCallbacksAndMessages(null);
        serviceHandler.sendEmptyMessage(ServiceHandler.MSG_EPG_SCAN_PROGRESS);
    }

    public void cancel() {
        // Pending polls are dropped, so no progress check runs after the cancel request.
        serviceHandler.removeCallbacksAndMessages(null);
        serviceHandler.sendEmptyMessage(ServiceHandler.MSG_CANCEL_SCAN);
    }

    public boolean isScanRunning() {
        return scanRunning;
    }

    /**
     * Answer to MSG_CHANNEL_BACKUP_EXISTS; both branches end in continueEpgScan, which unblocks
     * the tuners and starts the guide scan.
     */
    public void restoreChannelBackup(boolean restoreChannels) {
        if (restoreChannels) {
            serviceHandler.post(this::restoreChannelsBackup);
        } else {
            serviceHandler.post(this::continueEpgScan);
        }
    }

    private void startVBoxDeviceSetup(VBoxDeviceSetup setup) {
        // The client is told before any network call, which is why clientHandler must already be
        // set.
        clientHandler.sendEmptyMessage(ClientHandler.MSG_SCAN_INIT);
        this.deviceSetup = setup;
        // Every later HTTP call goes through this manager.
        this.deviceManager = VBoxConnect.getManagerForDevice(setup.getDevice());

        Log.d(TAG, "startVBoxDeviceSetup, setup: " + setup);
        initScan(setup);
    }

    //make device settings and start channels scan
    private void initScan(VBoxDeviceSetup setup) {
        Response<VBoxResponse> response;
        // Settings are sent only when flagged as changed, in the order name, location, tuner,
        // cable provider. A network failure aborts the setup. A device error, which verify has
        // already sent as MSG_ERROR, skips the remaining settings but the scan still starts.
        try {
            if (setup.isDeviceNameChanged()) {
                response = setDeviceName(setup.getDeviceName());
                verify(response);
                Log.d(TAG, "startVBoxDeviceSetup: Device name changed.");
            }

            if (setup.isCountryChanged()) {
                response = setDeviceLocation(setup.getDeviceCountry(), setup.getDeviceTimeZone());
                verify(response);
                Log.d(TAG, "startVBoxDeviceSetup: Device country changed.");
            }

            if (setup.isTunerTypeChanged()) {
                Log.d(TAG, "startVBoxDeviceSetup: Changing tuner type.");
                response = setDeviceTuner(setup.getSelectedTunerType());
                verify(response);
                Log.d(TAG, "startVBoxDeviceSetup: Device tuner changed.");
            }

            if (setup.isCableProviderUpdateNeeded()) {
                Log.d(TAG, "startVBoxDeviceSetup: Changing Cable provider.");
                response = setCableProvider(setup.getDeviceCountry(), setup.getSelectedCableProvider());
                verify(response);
                Log.d(TAG, "startVBoxDeviceSetup: Cable provider changed.");
            }
        } catch (java.io.IOException e) {
            Log.e(TAG, "startVBoxDeviceSetup: ", e);
            onError(Status.createNetworkError(e.getMessage()));
            return;
        } catch (VBoxDeviceException e) {
            Log.e(TAG, "startVBoxDeviceSetup: ", e);
        }

        //start the scan even if a setting could not be applied
        try {
            // If cancelling fails with a device error, startScan is skipped; unless the status is
            // a scan error, polling still begins below.
            response = cancelPreviousScan();
            verify(response);
            response = startScan();
            verify(response);
        } catch (java.io.IOException e) {
            Log.e(TAG, "startVBoxDeviceSetup: ", e);
            onError(Status.createNetworkError(e.getMessage()));
            return;
        } catch (VBoxDeviceException e) {
            Log.e(TAG, "startVBoxDeviceSetup: ", e);
            if (e.getStatus().isScanError()) return;
        }

        scannedFreq = 0;
        // The start notice reaches the client after 20 seconds, just before the first poll at 22.
        notifyClient(ClientHandler.MSG_CHANNEL_SCAN_STARTED, 20);
        notifyService(ServiceHandler.MSG_CHANNEL_SCAN_PROGRESS, SCAN_PROGRESS_DELAY_SECONDS + 7); //delay for starting scan
    }

    private void checkChannelScanProgress() {
        scanRunning = true;

        VBoxHttpControl httpControl = deviceManager.getHttpControl();
        try {
            Response<ScanStatusResponse> statusResponse = httpControl.getScanStatus().execute();
            verifyChannelScanStatusResponse(statusResponse);

            ScanStatus status = statusResponse.body().data;
            //channel scan is 50% of total.
            int progress = getProgress(status.scannedFrequencies, status.totalFrequencies) / 2;
            // New locked frequencies exist. The list is fetched starting at index scannedFreq + 1,
            // and scannedFreq then advances by the list size. For example, from 2 with 5 found:
            // the request starts at 3, three entries come back, and freqIndex runs from 2 to 5.
            if (status.foundFrequencies > scannedFreq) {
                scannedFreq++;
                Log.d(TAG, "checkChannelScanProgress, freqIndex: " + scannedFreq);
                Response<LockedFreqResponse> lockedStatusResponse =
                        httpControl.getLockedFreqList("Incremental", scannedFreq).execute();
                verify(lockedStatusResponse);

                ArrayList<String> channels = new ArrayList<>();
                List<Frequency> freqList = lockedStatusResponse.body().data;

                Log.d(TAG, "checkChannelScanProgress, new frequencies found: " + freqList.size());

                // Starting one below the incremented value makes an empty list leave scannedFreq
                // unchanged, so the same index is requested on the next poll.
                int freqIndex = scannedFreq - 1;
                for (Frequency frequency : freqList) {
                    Response<ChannelsResponse> channelsResponse =
                            httpControl.getChannelsForFreq(Integer.valueOf(frequency.freqId)).execute();
                    verify(channelsResponse);
                    List<Channel> channelList = channelsResponse.body().data;
                    if (channelList != null) {
                        for (Channel channel : channelList) {
                            channels.add(channel.channel);
                        }
                    }
                    freqIndex++;
                }
                scannedFreq = freqIndex;

                Log.d(TAG, "checkChannelScanProgress, scanned freq: " + scannedFreq);
                // Only channels found in this poll are sent; the else branch sends null when
                // nothing is new.
                sendProgressUpdateToClient(progress, channels);
            } else {
                sendProgressUpdateToClient(progress, null);
            }

            //if the scan is complete
            if (status.isComplete()) {
                if (deviceSetup.getChannelsBackup() != null) {
                    notifyClient(ClientHandler.MSG_CHANNEL_BACKUP_EXISTS, 1);
                    blockTunersForChannelBackup();
                } else {
                    notifyClient(ClientHandler.MSG_GUIDE_SCAN_STARTED, 1);
                    checkShortEpgScanProgress();
                }
            } else {
                scheduleChannelScanProgressCheck();
            }

        } catch (java.io.IOException e) {
            Log.e(TAG, "checkChannelScanProgress: " + e.getMessage());
            onError(Status.createNetworkError(e.getMessage()));
        } catch (VBoxDeviceException e) {
            Log.e(TAG, "checkChannelScanProgress: " + e.getMessage());
        }
    }

    /**
     * Polls the guide phase: a transponder counts as scanned once it is either detected or failed.
     */
    private void checkShortEpgScanProgress() {
        VBoxHttpControl httpControl = deviceManager.getHttpControl();

        try {
            Response<EpgDetectionStatusResponse> response = httpControl.queryEpgDetectionStatus().execute();
            verifyEpgScanStatusResponse(response);

            EpgDetectionStatus status = response.body().data;
            int scanned = status.shortDetected + status.shortDetectionFailed;
            int total = status.transponders;
            int progress = getProgress(scanned, total);
            // Maps guide progress into 50–100; for example, 3 of 12 transponders gives 25, sent as
            // 62.
            sendProgressUpdateToClient((progress / 2) + 50, null);
            // With 0 transponders, 0 == 0 gives progress 100 and the guide scan completes at once.
            if (scanned == total) {
                notifyClient(ClientHandler.MSG_GUIDE_SCAN_COMPLETE, 1);
            } else {
                notifyService(ServiceHandler.MSG_EPG_SCAN_PROGRESS, SCAN_PROGRESS_DELAY_SECONDS);
            }
        } catch (IOException e) {
            Log.e(TAG, "checkChannelScanProgress: ", e);
            onError(Status.createNetworkError(e.getMessage()));
        } catch (VBoxDeviceException e) {
            Log.e(TAG, "checkChannelScanProgress: ", e);
        }
    }

    private void scheduleChannelScanProgressCheck() {
        notifyService(ServiceHandler.MSG_CHANNEL_SCAN_PROGRESS, SCAN_PROGRESS_DELAY_SECONDS);
    }

    /**
     * Error senders put the Status under KEY_ERROR and differ only in the message code, which lets
     * the client tell a channel status, guide status, general or restore failure apart.
     */
    private void onChannelScanStatusError(Status status) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ClientHandler.KEY_ERROR, status);
        Message msg = clientHandler.obtainMessage(ClientHandler.MSG_SCAN_STATUS_ERROR);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private void onEpgScanStatusError(Status status) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ClientHandler.KEY_ERROR, status);
        Message msg = clientHandler.obtainMessage(ClientHandler.MSG_GUIDE_SCAN_ERROR);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private void onError(Status status) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ClientHandler.KEY_ERROR, status);
        Message msg = clientHandler.obtainMessage(ClientHandler.MSG_ERROR);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Progress travels in arg1; the channel list may be null.
     */
    private void sendProgressUpdateToClient(int progress, ArrayList<String> channels) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ClientHandler.KEY_CHANNELS, channels);
        Message msg = clientHandler.obtainMessage(ClientHandler.MSG_SCAN_PROGRESS, progress, 0);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private void onBackupRestoreError(Status status) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ClientHandler.KEY_ERROR, status);
        Message msg = clientHandler.obtainMessage(ClientHandler.MSG_CHANNEL_BACKUP_RESTORE_FAILED);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private void cancelScan() {
        VBoxHttpControl control = deviceManager.getHttpControl();
        try {
            // Cleared before the request, so isScanRunning reports false even if the request
            // throws; the response is not checked.
            scanRunning = false;
            control.cancelScan().execute();
        } catch (java.io.IOException e) {
            Log.e(TAG, "cancelScan: ", e);
        }
    }

    /**
     * Runs only after the client asked for a restore, so a backup entry exists here.
     */
    private void restoreChannelsBackup() {
        String fileName = deviceSetup.getChannelsBackup().name;
        try {
            Response<VBoxResponse> response = deviceManager.getHttpControl()
                    .restoreBackup("Channels", fileName).execute();
            verify(response);
        } catch (IOException e) {
            Log.e(TAG, "restoreChannelsBackup: ", e);
            // The guide scan continues even when the restore fails. For a device error, verify
            // also sends MSG_ERROR, so the client gets both messages.
            onBackupRestoreError(Status.createNetworkError(e.getMessage()));
        } catch (VBoxDeviceException e) {
            e.printStackTrace();
            onBackupRestoreError(e.getStatus());
        }
        continueEpgScan();
    }

    /**
     * Timeline: after 3 seconds the tuners are unblocked; 10 seconds later the guide scan
     * restarts; 5 seconds after that the first guide poll runs, 18 seconds in all. Each step
     * re-reads serviceHandler so that an unbind in between ends the chain.
     */
    private void continueEpgScan() {
        ServiceHandler handler = serviceHandler;
        if (handler == null) return;
        handler.postDelayed(() -> {
            unblockTunersForChannelBackup();

            //start the guide scan
            ServiceHandler next = serviceHandler;
            if (next == null) return;
            next.postDelayed(() -> {
                restartEpgScan();
                notifyClient(ClientHandler.MSG_GUIDE_SCAN_STARTED, 1);
                ServiceHandler last = serviceHandler;
                if (last != null) last.postDelayed(this::checkShortEpgScanProgress, TimeUnit.SECONDS.toMillis(5));
            }, TimeUnit.SECONDS.toMillis(10));
        }, TimeUnit.SECONDS.toMillis(3));
    }

    /**
     * Delays are in seconds; the message is dropped when no client handler is set.
     */
    private void notifyClient(int msg, int delaySeconds) {
        if (clientHandler != null) {
            clientHandler.sendEmptyMessageDelayed(msg, TimeUnit.SECONDS.toMillis(delaySeconds));
        }
    }

    /**
     * After unbind the handler is null, so scheduled polls silently stop.
     */
    private void notifyService(int msg, int delaySeconds) {
        if (serviceHandler != null) {
            serviceHandler.sendEmptyMessageDelayed(msg, TimeUnit.SECONDS.toMillis(delaySeconds));
        }
    }

    /**
     * Failures are only logged (verify also sends MSG_ERROR), and the guide progress check still
     * follows.
     */
    private void restartEpgScan() {
        try {
            VBoxHttpControl control = deviceManager.getHttpControl();
            Response<VBoxResponse> response = control.scanEpg().execute();
            verify(response);
        } catch (IOException e) {
            Log.e(TAG, "restartEpgScan: ", e);
        } catch (VBoxDeviceException e) {
            Log.e(TAG, "restartEpgScan: " + e.getMessage());
        }
    }

    /**
     * Wrappers below run their call synchronously and return the raw response; callers pass it to
     * verify.
     */
    private Response<VBoxResponse> startScan() throws IOException {
        VBoxHttpControl control = deviceManager.getHttpControl();
        return control.runScan().execute();
    }

    private Response<VBoxResponse> cancelPreviousScan() throws IOException {
        VBoxHttpControl control = deviceManager.getHttpControl();
        return control.cancelScan().execute();
    }

    private Response<VBoxResponse> setCableProvider(String country, String provider) throws IOException {
        VBoxHttpControl control = deviceManager.getHttpControl();
        return control.setCableProvider(country, provider).execute();
    }

    private Response<VBoxResponse> setDeviceTuner(String tuner) throws IOException {
        VBoxHttpControl control = deviceManager.getHttpControl();
        return control.setBoardRFType(tuner).execute();
    }

    private Response<VBoxResponse> setDeviceLocation(String country, String timeZone) throws IOException {
        VBoxHttpControl control = deviceManager.getHttpControl();
        return control.setDeviceLocation(country, timeZone).execute();
    }

    private Response<VBoxResponse> setDeviceName(String deviceName) throws IOException {
        VBoxHttpControl control = deviceManager.getHttpControl();
        return control.setDeviceName(deviceName).execute();
    }

    /**
     * Holds the tuners while the client decides about the backup; continueEpgScan releases them.
     */
    private void blockTunersForChannelBackup() {
        try {
            Response<VBoxResponse> response = deviceManager.getHttpControl().streamerBlockTunerSetFrequency().execute();
            verify(response);
        } catch (java.io.IOException e) {
            Log.e(TAG, "continueEpgScan: ", e);
        } catch (VBoxDeviceException e) {
            Log.e(TAG, "continueEpgScan: " + e.getMessage());
        }
    }

    private void unblockTunersForChannelBackup() {
        try {
            Response<VBoxResponse> blockTunerResponse =
                    deviceManager.getHttpControl().streamerUnblockTunerSetFrequency().execute();
            verify(blockTunerResponse);
        } catch (java.io.IOException e) {
            Log.e(TAG, "continueEpgScan: ", e);
        } catch (VBoxDeviceException e) {
            Log.e(TAG, "continueEpgScan: " + e.getMessage());
        }
    }

    /**
     * An HTTP failure becomes a network error built from the response message; an HTTP success
     * with an unsuccessful body uses the body's own status. The client gets MSG_ERROR before the
     * throw, so callers only need to log.
     */
    private <T extends VBoxResponse> void verify(Response<T> response) throws VBoxDeviceException {
        Status error = null;
        if (!response.isSuccessful()) {
            error = Status.createNetworkError(response.message());
        } else if (!response.body().isSuccessful()) {
            error = response.body().status;
        }
        if (error != null) {
            onError(error);
            throw new VBoxDeviceException(error);
        }
    }

    /**
     * Same checks as verify, but the error goes out as MSG_SCAN_STATUS_ERROR.
     */
    private <T extends VBoxResponse> void verifyChannelScanStatusResponse(Response<T> response) throws VBoxDeviceException {
        Status error = null;
        if (!response.isSuccessful()) {
            error = Status.createNetworkError(response.message());
        } else if (!response.body().isSuccessful()) {
            error = response.body().status;
        }
        if (error != null) {
            onChannelScanStatusError(error);
            throw new VBoxDeviceException(error);
        }
    }

    /**
     * Same checks as verify, but the error goes out as MSG_GUIDE_SCAN_ERROR.
     */
    private <T extends VBoxResponse> void verifyEpgScanStatusResponse(Response<T> response) throws VBoxDeviceException {
        Status error = null;
        if (!response.isSuccessful()) {
            error = Status.createNetworkError(response.message());
        } else if (!response.body().isSuccessful()) {
            error = response.body().status;
        }
        if (error != null) {
            onEpgScanStatusError(error);
            throw new VBoxDeviceException(error);
        }
    }

    /**
     * Runs on serviceThread and handles one message at a time, so setup, polls and cancel never
     * overlap; unknown codes are ignored.
     */
    private final class ServiceHandler extends Handler {
        static final int MSG_INIT_SETUP = 1;
        static final int MSG_CHANNEL_SCAN_PROGRESS = 2;
        static final int MSG_EPG_SCAN_PROGRESS = 3;
        static final int MSG_CANCEL_SCAN = 4;

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_SETUP:
                    startVBoxDeviceSetup((VBoxDeviceSetup) msg.obj);
                    break;
                case MSG_CHANNEL_SCAN_PROGRESS:
                    checkChannelScanProgress();
                    break;
                case MSG_EPG_SCAN_PROGRESS:
                    checkShortEpgScanProgress();
                    break;
                case MSG_CANCEL_SCAN:
                    cancelScan();
                    break;
            }
        }
    }

    //since the handler is a static inner class, it doesn't hold the reference of its outer class.
    public abstract static class ClientHandler extends Handler {
        /**
         * Carries the Status for MSG_ERROR, MSG_SCAN_STATUS_ERROR, MSG_GUIDE_SCAN_ERROR and
         * MSG_CHANNEL_BACKUP_RESTORE_FAILED.
         */
        public static final String KEY_ERROR = "KEY_ERROR";
        /**
         * Holds the string list of new channel names sent with MSG_SCAN_PROGRESS.
         */
        public static final String KEY_CHANNELS = "channels";

        /**
         * Codes 1–5 cover setup and the channel phase.
         */
        protected static final int MSG_ERROR = 1;
        protected static final int MSG_SCAN_STATUS_ERROR = 2;
        protected static final int MSG_SCAN_INIT = 3;
        protected static final int MSG_CHANNEL_SCAN_STARTED = 4;
        protected static final int MSG_SCAN_PROGRESS = 5;
        //msg codes for guide scan.
        protected static final int MSG_GUIDE_SCAN_STARTED = 601;
        protected static final int MSG_GUIDE_SCAN_COMPLETE = 602;
        protected static final int MSG_GUIDE_SCAN_ERROR = 603;
        /**
         * The client must answer this one by calling restoreChannelBackup, or the flow stays
         * paused.
         */
        protected static final int MSG_CHANNEL_BACKUP_EXISTS = 604;
        protected static final int MSG_CHANNEL_BACKUP_RESTORE_FAILED = 605;
    }

    /**
     * Uses float division; returning 100 on equality also covers 0 of 0 without dividing. For
     * example, 30 / 60 * 100 = 50.
     */
    private int getProgress(float scannedFreq, float totalFreq) {
        if (totalFreq == scannedFreq) {
            return 100;
        } else {
            return (int) ((scannedFreq / totalFreq) * 100);
        }
    }
}
