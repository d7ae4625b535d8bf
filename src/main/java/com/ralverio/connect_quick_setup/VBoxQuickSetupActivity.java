/*
 * Runs the first-time setup of a device passed in the launch intent, optionally offering to
 * restore a saved setup backup before choosing a satellite or terrestrial flow. onCreate reads the
 * VBoxDeviceSetup and its DeviceManager, then goes either to the backup check or straight to
 * startQuickSetup; every backup path (no backup, restore done, restore error, user declines or
 * cancels) ends in startQuickSetup. Fragments report back through QuickSetupListener: terrestrial
 * completion makes a full backup, plus a setup backup when supported, before finishing with
 * RESULT_OK and the setup in the result intent. Scan and recording-media events are rebroadcast
 * locally to receivers registered with registerSyncReceiver.
 */
package com.ralverio.connect_quick_setup;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDeviceSetup;
import com.ralverio.connect_quick_setup.info.GatheringDeviceInfoFragment;
import com.ralverio.connect_quick_setup.info.GatheringDeviceInfoPresenter;
import com.ralverio.connect_quick_setup.satellite.SatelliteQuickSetupFragment;

public class VBoxQuickSetupActivity extends FragmentActivity implements QuickSetupListener {

    private static final String TAG = VBoxQuickSetupActivity.class.getSimpleName();

    private FragmentManager fragmentManager;

    private VBoxDeviceSetup deviceSetup;
    private DeviceManager deviceManager;

    /**
     * Registers the receiver with LocalBroadcastManager for SETUP_ACTION, so it hears only
     * in-process broadcasts such as those sent by notifyEpgShortScanComplete and
     * notifyRecordingMediaChange; a null receiver is skipped.
     */
    public static <T extends VBoxSetupReceiver> void registerSyncReceiver(Context context, T activity) {
        if (activity != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(VBoxSetupReceiver.SETUP_ACTION);
            LocalBroadcastManager.getInstance(context).registerReceiver(activity, filter);
        }
    }

    public static Intent getIntent(Context context, VBoxDeviceSetup deviceSetup) {
        Intent intent = new Intent(context, VBoxQuickSetupActivity.class);
        intent.putExtra("com.ralverio.EXTRA_DEVICE_SETUP", deviceSetup);
        return intent;
    }

    /**
     * Reads the same extra key that getIntent writes and setQuickSetupResult puts on the result
     * intent, so a caller can pull the setup back out of the activity result.
     */
    public static VBoxDeviceSetup getDeviceSetupExtra(Intent intent) {
        return intent.getParcelableExtra("com.ralverio.EXTRA_DEVICE_SETUP");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fragmentManager = getSupportFragmentManager();
        deviceSetup = getIntent().getParcelableExtra("com.ralverio.EXTRA_DEVICE_SETUP");
        // The launch intent must carry the setup extra; without it deviceSetup is null and this
        // line throws.
        deviceManager = VBoxConnect.getManagerForDevice(deviceSetup.getDevice());

        // Fragments restored after recreation already carry the setup forward.
        if (!fragmentManager.getFragments().isEmpty()) {
            return;
        }

        if (deviceSetup.isSetupBackupSupported()) {
            checkRestoreSetupBackup();
        } else {
            startQuickSetup();
        }
    }

    private void checkRestoreSetupBackup() {
        new RestoreSetupBackupFlow(deviceManager)
                .start(new RestoreBackupFlowCallback<RestoreSetupBackupFlow>() {
                    @Override
                    public void onRestoreBackupAvailable(RestoreSetupBackupFlow restoreSetupBackupFlow, boolean available) {
                        // With no backup the user is not asked anything and quick setup starts at
                        // once.
                        if (available) {
                            showBackupAvailableDialog(restoreSetupBackupFlow);
                        } else {
                            startQuickSetup();
                        }
                    }

                    // Reached after restoreSetup finishes, so quick setup still follows a
                    // successful restore.
                    @Override
                    public void onRestoreBackupComplete() {
                        startQuickSetup();
                    }

                    @Override
                    public void onRestoreBackupError(String msg) {
                        showBackupRestoreErrorDialog(msg);
                    }
                });
    }

    private void showBackupRestoreErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Setup restore error");
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.setup_ok, (dialog, which) -> {
            startQuickSetup();
        });
        // Dismissing the dialog behaves like pressing OK, so either way of closing it continues to
        // quick setup.
        builder.setOnCancelListener(dialog -> startQuickSetup());
        builder.show();
    }

    private void showBackupAvailableDialog(RestoreSetupBackupFlow restoreSetupBackupFlow) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Setup backup found");
        builder.setMessage("Would you like to use your previous Setup settings?");
        // The yes label sits on the negative button and starts the restore, whose completion or
        // error comes back to the callback in checkRestoreSetupBackup; no and cancel go straight
        // to quick setup.
        builder.setNegativeButton(R.string.yes, (dialog, which) -> restoreSetupBackupFlow.restoreSetup());
        builder.setPositiveButton(R.string.no, (dialog, which) -> startQuickSetup());
        builder.setOnCancelListener(dialog -> startQuickSetup());
        builder.show();
    }

    /**
     * Satellite devices first see a confirmation dialog before their fragment is added; other
     * devices go straight to the guided-step info gathering.
     */
    private void startQuickSetup() {
        if (deviceSetup.isSatelliteDevice()) {
            showVBoxSatelliteQuickSetupDialog();
        } else {
            startTerrestrialQuickSetup();
        }
    }

    private void startTerrestrialQuickSetup() {
        GatheringDeviceInfoFragment gatheringDeviceInfoFragment = new GatheringDeviceInfoFragment();
        // The presenter gets the manager, setup and fragment through its constructor; the activity
        // keeps no reference to it.
        new GatheringDeviceInfoPresenter(deviceManager, deviceSetup, gatheringDeviceInfoFragment);
        GuidedStepSupportFragment.add(fragmentManager, gatheringDeviceInfoFragment);
    }

    private void startSatelliteQuickSetup() {
        SatelliteQuickSetupFragment fragment = SatelliteQuickSetupFragment.newInstance(deviceSetup.getDevice().getBaseUrl());
        // Added to the activity's content view with a plain transaction rather than through
        // GuidedStepSupportFragment.add.
        fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
    }

    /**
     * Gives the current guided step, when it is a QuickSetupGuidedStepFragment, the first chance
     * to handle back; only when it returns false, or no such step is showing, does the default
     * back handling run.
     */
    @Override
    public void onBackPressed() {
        GuidedStepSupportFragment guidedStepSupportFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fragmentManager);
        if (guidedStepSupportFragment instanceof QuickSetupGuidedStepFragment) {
            boolean didConsumeOnBackPressed = ((QuickSetupGuidedStepFragment) guidedStepSupportFragment).onBackPressed();
            if (!didConsumeOnBackPressed) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onQuickSetupCanceled() {
        finishQuickSetup(RESULT_CANCELED);
    }

    @Override
    public void onQuickSetupComplete() {
        onSetupComplete();
    }

    private void onSetupComplete() {
        // The backup statuses and responses are not read: setup finishes with RESULT_OK once the
        // full backup, and the setup backup when supported, have called back.
        deviceManager.createFullBackup((status, serviceResponse) -> {
            if (deviceSetup.isSetupBackupSupported()) {
                deviceManager.createSetupBackup((setupStatus, setupServiceResponse) -> {
                    finishQuickSetup(RESULT_OK);
                });
            } else {
                finishQuickSetup(RESULT_OK);
            }
        });
    }

    /**
     * Sets the result before finishAfterTransition so the caller receives the code together with
     * the setup extra.
     */
    private void finishQuickSetup(int resultCode) {
        setQuickSetupResult(resultCode);
        finishAfterTransition();
    }

    /**
     * Satellite completion finishes at once with RESULT_OK, without the backups made in
     * onSetupComplete.
     */
    @Override
    public void onSatelliteQuickSetupComplete() {
        finishQuickSetup(RESULT_OK);
    }

    private void setQuickSetupResult(int resultCode) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("com.ralverio.EXTRA_DEVICE_SETUP", deviceSetup);
        setResult(resultCode, resultIntent);
    }

    /**
     * Sent locally with SETUP_ACTION; VBoxSetupReceiver.onReceive routes the NOTIFY_SCAN_COMPLETE
     * extra to onShortEpgScanComplete.
     */
    @Override
    public void notifyEpgShortScanComplete() {
        Intent intent = new Intent(VBoxSetupReceiver.SETUP_ACTION)
                .putExtra(VBoxSetupReceiver.SETUP_ACTION_EXTRA, VBoxSetupReceiver.NOTIFY_SCAN_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void notifyRecordingMediaChange() {
        Intent intent = new Intent(VBoxSetupReceiver.SETUP_ACTION)
                .putExtra(VBoxSetupReceiver.SETUP_ACTION_EXTRA, VBoxSetupReceiver.NOTIFY_RECORDING_MEDIA_CHANGE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showVBoxSatelliteQuickSetupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_sat_quick_setup_title);
        builder.setMessage(R.string.dialog_sat_quick_setup_message);
        builder.setPositiveButton(R.string.setup_continue, (dialog, which) -> {
            startSatelliteQuickSetup();
        });
        // Not cancelable and with only a continue button, so the dialog can be closed only by
        // going on to the satellite flow.
        builder.setCancelable(false);
        builder.show();
    }

}
