/*
 * Runs the channel-scan step of quick setup. It binds to VBoxSetupService in onStart, unbinds in
 * onStop, and reacts to the messages the service posts to ScanHandler. Those messages move the
 * screen through preparing, channel scan with progress, guide collection, and a finished state
 * offering Continue or Rescan. Found channels are added one row at a time through displayHandler,
 * and completion is posted behind the last queued row. The fields scanComplete, retries, isBound
 * and lastRowUptime are shared by these callbacks and control rebinding, error retries and timing.
 */
package com.ralverio.connect_quick_setup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ralverio.connect.model.Status;
import com.ralverio.connect.model.VBoxDeviceSetup;
import com.ralverio.connect.services.QueryEpgService;
import com.ralverio.connect.services.VBoxSetupService;
import com.ralverio.connect_quick_setup.storage.RecordingMediaFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelScanFragment extends QuickSetupGuidedStepFragment {

    private static final String TAG = ChannelScanFragment.class.getSimpleName();
    private static final String KEY_INITIAL_SETUP = "KEY_INITIAL_SETUP";
    private static final int ACTION_RESCAN = 1;
    private static final int ACTION_SKIP = 2;
    /**
     * The setup passed to newInstance, read back in onCreate and sent unchanged to every
     * initSetupAndScan call.
     */
    private VBoxDeviceSetup deviceSetup;
    private ProgressTextAnimation titleAnimation;
    /**
     * Set only when a scan ends with at least one channel row. While true, rebinding after onStop
     * does not start a new scan, and rescan clears it.
     */
    private boolean scanComplete;
    /**
     * Shared by all three error handlers. At zero the next network failure resumes silently, at
     * one it asks the user, and at two or more it goes straight to the rescan dialog.
     */
    private int retries;
    private VBoxSetupService scanService;
    /**
     * Created once in onCreate and handed to the service on every connection, so messages keep
     * reaching this fragment after a rebind.
     */
    private VBoxSetupService.ClientHandler scanHandler;
    /**
     * Main-thread handler that queues the delayed channel rows and the completion callback;
     * cancelScan empties it.
     */
    private Handler displayHandler;
    private boolean isBound = false;
    /**
     * Uptime of the latest row posted by displayScannedChannels, used as the time for the
     * completion callback. It starts at 0, which makes that callback due at once.
     */
    private long lastRowUptime;

    /**
     * Keeps the setup in the arguments bundle so it survives fragment recreation; onCreate reads
     * it back under the same key.
     */
    public static ChannelScanFragment newInstance(final VBoxDeviceSetup setup) {
        final ChannelScanFragment fragment = new ChannelScanFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_INITIAL_SETUP, setup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceSetup = getArguments().getParcelable(KEY_INITIAL_SETUP);
        scanHandler = new ScanHandler();
        displayHandler = new Handler();
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("Preparing scan", null,
                getString(R.string.setup_breadcrumb), null);
    }

    /**
     * Starts with only a Cancel button; service messages later replace it with Skip, Continue, or
     * Continue and Rescan.
     */
    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .editable(false)
                .focusable(true)
                .title(R.string.setup_cancel)
                .id(GuidedAction.ACTION_ID_CANCEL)
                .build());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The title view exists only once the guidance view is built, so the animation is created
        // here. It registers on the fragment lifecycle so it stops itself on destroy.
        super.onActivityCreated(savedInstanceState);
        showLoadingProgress();
        titleAnimation = new ProgressTextAnimation(getLifecycle(), getGuidanceStylist().getTitleView());
        titleAnimation.startAnimation();
    }

    @Override
    protected void onDisplayProgressState() {
        setProgressState(2, true, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        startChannelScanService();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed, but the scan itself starts in
     * onServiceConnected, not here. The isBound check keeps a repeated onStart from binding twice.
     */
    private void startChannelScanService() {
        if (!isBound) {
            //starts scan service
            Intent intent = new Intent(getActivity(), VBoxSetupService.class);
            // bindService returns whether the bind was requested; a false result leaves isBound
            // false, so the next onStart tries again.
            isBound = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopChannelScanService();
    }

    /**
     * onStop unbinds and clears isBound, so the next onStart binds again. That runs
     * onServiceConnected again, which restarts the scan unless it already finished.
     */
    private void stopChannelScanService() {
        if (isBound) {
            getActivity().unbindService(mConnection);
            isBound = false;
        }
    }

    /**
     * Back never leaves directly: it opens the cancel confirmation, and returning true consumes
     * the key.
     */
    @Override
    public boolean onBackPressed() {
        showCancelDialog();
        return true;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        switch ((int) action.getId()) {
            case (int) GuidedAction.ACTION_ID_CONTINUE:
                onFinishedScanStep();
                break;

            case ACTION_RESCAN:
                rescan();
                break;

            case ACTION_SKIP:
                showSkipDialog();
                break;

            case (int) GuidedAction.ACTION_ID_CANCEL:
                showCancelDialog();
                break;
        }
    }

    /**
     * Confirming only swaps the button for Continue. The guide scan is not stopped here; pressing
     * Continue then runs onFinishedScanStep.
     */
    public void showSkipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_skip_scan_title)
                .setMessage(R.string.dialog_skip_scan_msg)
                .setPositiveButton(R.string.yes, (dialog, id) -> showSkipEnabledUi())
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    private void showSkipEnabledUi() {
        showContinueAction();
    }

    /**
     * Unbinds first so the setup service loses this client, then starts QueryEpgService and pushes
     * the recording-media step for the same device.
     */
    private void onFinishedScanStep() {
        stopChannelScanService();

        Intent epgServiceIntent = new Intent(getActivity(), QueryEpgService.class);
        getActivity().startService(epgServiceIntent);
        Log.d(TAG, "onFinishedScanStep: " + deviceSetup.getDevice());
        RecordingMediaFragment recordingMediaFragment = RecordingMediaFragment.newInstance(deviceSetup.getDevice());
        add(getFragmentManager(), recordingMediaFragment);
    }

    /**
     * Clears rows from any earlier scan and resets the title and buttons, so a rescan begins with
     * an empty list. onScanComplete reads an empty list as no channels found.
     */
    private void onScanInit() {
        getGuidanceStylist().getTitleView().setText(getString(R.string.prepering_scan));
        showLoadingProgress();
        showCancelAction();
        setActions(new ArrayList<>());
    }

    private void showCancelAction() {
        setButtonActions(Collections.singletonList(new GuidedAction.Builder(getActivity())
                .editable(false)
                .focusable(true)
                .title(R.string.setup_cancel)
                .id(GuidedAction.ACTION_ID_CANCEL)
                .build()));
    }

    /**
     * Progress restarts from 0 each time a channel scan starts.
     */
    private void onScanStarted() {
        getGuidanceStylist().getTitleView().setText(getString(R.string.scanning));
        showScanProgress();
        setScanProgress(0);
    }

    /**
     * arg1 carries the progress value. The channel list entry in the bundle may be absent, in
     * which case only the progress changes.
     */
    private void onScanProgress(Message msg) {
        setScanProgress(msg.arg1);
        ArrayList<String> channelList = getScannedChannels(msg);
        if (channelList != null) {
            displayScannedChannels(channelList);
        }
    }

    /**
     * Spaces rows 200 ms apart from the current time. A batch of three posts at now, now+200 and
     * now+400, and lastRowUptime becomes now+400 unless an earlier batch already reaches later.
     */
    private void displayScannedChannels(ArrayList<String> channelList) {
        for (String s : channelList) {
            long at = SystemClock.uptimeMillis() + channelList.indexOf(s) * 200;
            lastRowUptime = Math.max(lastRowUptime, at);
            displayHandler.postAtTime(() -> setScanChannels(s), at);
        }
    }

    private ArrayList<String> getScannedChannels(Message msg) {
        Bundle b = msg.getData();
        return b.getStringArrayList(VBoxSetupService.ClientHandler.KEY_CHANNELS);
    }


    /**
     * Only the title changes here; the restore itself is requested by the caller.
     */
    private void showRestoreChannelBackupUi() {
        getGuidanceStyle().getTitleView().setText(getString(R.string.restoring_channels_backup));
    }

    /**
     * The guide-collection phase offers Skip in place of Cancel.
     */
    private void showScanGuideUi() {
        getGuidanceStyle().getTitleView().setText(getString(R.string.collecting_program_guide_information));
        showSkipAction();
    }

    private void showSkipAction() {
        setButtonActions(Collections.singletonList(new GuidedAction.Builder(getActivity())
                .editable(false)
                .focusable(true)
                .title(R.string.setup_skip)
                .id(ACTION_SKIP)
                .build()));
    }

    private void showContinueAction() {
        setButtonActions(Collections.singletonList(new GuidedAction.Builder(getActivity())
                .editable(false)
                .focusable(true)
                .title(R.string.setup_continue)
                .id(GuidedAction.ACTION_ID_CONTINUE)
                .build()));
    }


    /**
     * Reads the current rows, appends one numbered by its position (the fifth row gets 5), and
     * writes the list back. Rows are not focusable during the scan; showScanCompletedUi turns
     * focus on later.
     */
    private void setScanChannels(String channel) {
        List<GuidedAction> channels = getActions();

        GuidedAction action = new GuidedAction.Builder(getActivity())
                .title(String.format(getString(R.string.setup_channel_scanned), channels.size() + 1, channel))
                .focusable(false)
                .build();

        channels.add(action);
        setActions(channels);

        // With more than four rows, selects the row four places before the end (index 2 when there
        // are 6), keeping the selection near the newest rows. With four or fewer rows it stays at
        // 0.
        int actionIndex = channels.size() > 4 ? channels.size() - 4 : 0;
        setSelectedActionPosition(actionIndex);
    }

    /**
     * An empty row list means no channel was shown, so this offers rescan or exit and leaves
     * scanComplete false. Otherwise it marks completion so a rebind will not restart the scan,
     * notifies the listener, removes the dots and shows the finished UI.
     */
    private void onScanComplete() {
        if (getActions().isEmpty()) {
            showNoChannelsFoundDialog();
            return;
        }
        scanComplete = true;
        listener.notifyEpgShortScanComplete();
        titleAnimation.stopAnimation();
        showScanCompletedUi();
    }

    private void showScanCompletedUi() {
        getGuidanceStylist().getTitleView().setText(R.string.finished_scan);

        List<GuidedAction> actions = new ArrayList<>();
        actions.add(new GuidedAction.Builder(getActivity())
                .editable(false)
                .title(R.string.setup_continue)
                .id(GuidedAction.ACTION_ID_CONTINUE)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .editable(false)
                .title(R.string.setup_rescan)
                .id(ACTION_RESCAN)
                .build());
        setButtonActions(actions);

        int continueActionIndex = 0;
        setSelectedActionPosition(continueActionIndex);

        // Rows were added non-focusable during the scan; making them focusable lets the user move
        // through the found channels once scanning is done.
        List<GuidedAction> channelsEnabledAction = new ArrayList<>();
        List<GuidedAction> lastActiveActions = getActions();
        for (GuidedAction action : lastActiveActions) {
            action.setFocusable(true);
            channelsEnabledAction.add(action);
        }
        setActions(channelsEnabledAction);
    }

    /**
     * Stopping the animation first removes its pending tick, so starting it again does not run two
     * loops at once. This needs scanService, which is set only in onServiceConnected.
     */
    private void rescan() {
        scanComplete = false;
        titleAnimation.stopAnimation();
        scanService.initSetupAndScan(deviceSetup);
        titleAnimation.startAnimation();
    }

    public void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_quit_setup_title)
                .setMessage(R.string.dialog_quit_setup_message)
                .setPositiveButton(R.string.yes, (dialog, id) -> cancelScan())
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Removing pending rows and the delayed completion callback keeps them from touching the UI
     * after setup is closed.
     */
    private void cancelScan() {
        scanService.cancel();
        displayHandler.removeCallbacksAndMessages(null);
        listener.onQuickSetupCanceled();
        finishGuidedStepSupportFragments();
    }

    /**
     * Network failures escalate with the shared retries counter: the first resumes the channel
     * scan silently, the second asks whether to resume or exit, and later ones offer only rescan
     * or exit. Any other failure goes straight to the rescan dialog with its error code.
     */
    private void onChannelScanStatusErrorReceived(Status status) {
        if (status.isNetworkError()) {
            if (retries == 0) {
                retries++;
                scanService.resumeChannelScan();
            } else if (retries == 1) {
                retries++;
                showDeviceConnectionError((dialog, which) -> scanService.resumeChannelScan(), (dialog, which) -> {
                    //exit setup
                    cancelScan();
                });
            } else {
                showRescanDialog(String.format(getString(R.string.vbox_device_error_s), status.getErrorCode()), status.getDescription());
            }
        } else {
            showRescanDialog(String.format(getString(R.string.vbox_device_error_s), status.getErrorCode()), status.getDescription());
        }
    }

    /**
     * Follows the same escalation as the channel handler but resumes the guide scan. Because
     * retries is shared, attempts used during the channel phase count here too.
     */
    private void onEpgScanStatusErrorReceived(Status status) {
        if (status.isNetworkError()) {
            if (retries == 0) {
                retries++;
                scanService.resumeEpgScan();
            } else if (retries == 1) {
                retries++;
                showDeviceConnectionError((dialog, which) -> scanService.resumeEpgScan(), (dialog, which) -> {
                    //exit setup
                    cancelScan();
                });
            } else {
                showRescanDialog(String.format(getString(R.string.vbox_device_error_s), status.getErrorCode()), status.getDescription());
            }
        } else {
            showRescanDialog(String.format(getString(R.string.vbox_device_error_s), status.getErrorCode()), status.getDescription());
        }
    }

    /**
     * While the service reports a running scan, any error, network or not, follows the retry
     * ladder with resumeChannelScan. Otherwise a network error offers a full rescan, and any other
     * error shows the rescan dialog.
     */
    private void onErrorReceived(Status status) {
        if (scanService.isScanRunning()) {
            if (retries == 0) {
                retries++;
                scanService.resumeChannelScan();
            } else if (retries == 1) {
                retries++;
                showDeviceConnectionError((dialog, which) -> scanService.resumeChannelScan(), (dialog, which) -> {
                    //exit setup
                    cancelScan();
                });
            } else {
                showRescanDialog(String.format(getString(R.string.vbox_device_error_s), status.getErrorCode()), status.getDescription());
            }
        } else if (status.isNetworkError()) {
            onDeviceConnectionError();
        } else {
            showRescanDialog(String.format(getString(R.string.vbox_device_error_s), status.getErrorCode()), status.getDescription());
        }
    }

    private void showNoChannelsFoundDialog() {
        showRescanDialog(getString(R.string.setup_channel_scan_fail_no_channels_title), getString(R.string.setup_channel_scan_fail_no_channels_desc));
    }

    private void onDeviceConnectionError() {
        showDeviceConnectionError((dialog, which) -> rescan(),
                (dialog, which) -> {
                    //exit setup
                    cancelScan();
                });
    }

    /**
     * Focus is set in the show listener because the buttons exist only after the dialog is shown;
     * this puts focus on Rescan.
     */
    private void showRescanDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.setup_channel_scan_fail_rescan, (dialog, which) -> rescan())
                .setNegativeButton(R.string.exit, (dialog, which) -> {
                    //exit setup
                    cancelScan();
                });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setFocusable(true);
            button.setFocusableInTouchMode(true);
            button.requestFocus();
        });

        dialog.show();
    }

    private void showBackupRestoreErrorDialog(Status status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Backup restore error");
        builder.setMessage(String.format(getString(R.string.vbox_device_error_s), status.getErrorCode()));
        builder.setPositiveButton(R.string.setup_ok, null);
        builder.show();
    }

    /**
     * Every way out of this dialog calls restoreChannelBackup: accepting retitles the screen and
     * passes true, while declining or cancelling passes false.
     */
    private void showBackupAvailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Channels backup found");
        builder.setMessage("Would you like to apply your previous changes to the channel properties (Name, Logo, LCN, Channel selection)?");
        builder.setNegativeButton(R.string.yes, (dialog, which) -> {
            showRestoreChannelBackupUi();
            scanService.restoreChannelBackup(true);
        });
        builder.setPositiveButton(R.string.no, (dialog, which) -> {
                    scanService.restoreChannelBackup(false);
                }
        );
        builder.setOnCancelListener(dialog -> scanService.restoreChannelBackup(false));
        builder.show();
    }

    /**
     * Messages are dropped once the fragment has no activity, since every branch touches views or
     * dialogs.
     */
    private final class ScanHandler extends VBoxSetupService.ClientHandler {

        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            // message codes as sent by VBoxSetupService
            switch (msg.what) {
                case MSG_ERROR:
                    onErrorReceived(msg.getData().getParcelable(KEY_ERROR));
                    break;
                case MSG_SCAN_STATUS_ERROR:
                    onChannelScanStatusErrorReceived(msg.getData().getParcelable(KEY_ERROR));
                    break;

                case MSG_GUIDE_SCAN_COMPLETE:
                    // Runs after any channel rows still queued by displayScannedChannels
                    displayHandler.postAtTime(() -> {
                        if (getActivity() != null) {
                            onScanComplete();
                        }
                    }, lastRowUptime);
                    break;

                case MSG_SCAN_INIT:
                    onScanInit();

                    break;

                case MSG_CHANNEL_SCAN_STARTED:
                    onScanStarted();
                    break;

                case MSG_SCAN_PROGRESS:
                    onScanProgress(msg);

                    break;

                case MSG_GUIDE_SCAN_ERROR:
                    onEpgScanStatusErrorReceived(msg.getData().getParcelable(KEY_ERROR));
                    break;

                case MSG_CHANNEL_BACKUP_EXISTS:
                    showBackupAvailableDialog();
                    break;

                case MSG_CHANNEL_BACKUP_RESTORE_FAILED:
                    showBackupRestoreErrorDialog(msg.getData().getParcelable(KEY_ERROR));
                    break;

                case MSG_GUIDE_SCAN_STARTED:
                    showScanGuideUi();
                    break;
            }
        }
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the setup service: keep its instance and start the scan unless it finished
            VBoxSetupService.SetupScanBinder binder = (VBoxSetupService.SetupScanBinder) service;
            scanService = binder.getService();
            scanService.setClientHandler(scanHandler);
            if (!scanComplete) {
                scanService.initSetupAndScan(deviceSetup);
            }
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isBound = false;
        }
    };

    /**
     * Animates trailing dots on a title view, ticking once a second on its own handler until
     * stopped or until the lifecycle reaches ON_DESTROY.
     */
    private class ProgressTextAnimation implements LifecycleObserver {
        private Lifecycle lifecycle;
        private TextView title;
        private Handler handler;

        public ProgressTextAnimation(Lifecycle lifecycle, final TextView textView) {
            this.lifecycle = lifecycle;
            title = textView;
            handler = new Handler();
            lifecycle.addObserver(this);
        }

        /**
         * Each tick counts the characters from the first dot to the end of the text. Under three
         * it appends a dot, otherwise it removes every dot, so "Scanning" cycles through one, two
         * and three dots and back. The tick reposts itself until removed.
         */
        public void startAnimation() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String text = title.getText().toString();
                    int count = 0;
                    if (text.contains(".")) {
                        String tempString = text.substring(text.indexOf("."));
                        count = tempString.length();
                    }

                    if (count < 3) {
                        text = text + ".";
                    } else {
                        text = text.replace(".", "");
                    }

                    title.setText(text);
                    handler.postDelayed(this, 1000);
                }

            }, 1000);
        }

        public void stopAnimation() {
            handler.removeCallbacksAndMessages(null);
            // Cancel the animation and strip the dots from the title
            String text = title.getText().toString().replace(".", "");
            title.setText(text);
        }

        /**
         * Runs on the fragment's ON_DESTROY: clears pending ticks, drops the view reference and
         * unregisters itself.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void stop() {
            handler.removeCallbacksAndMessages(null);
            title = null;
            lifecycle.removeObserver(this);
        }
    }
}
