/*
 * Opens one device setting screen, chosen by an int extra, for a device passed in the launch
 * intent. onCreate reads the device and setting, gets the device's DeviceManager, and on a first
 * start adds the matching fragment to the content view. It implements QuickSetupListener only for
 * its broadcast hooks: the three setup callbacks do nothing, and a recording-media change is
 * rebroadcast locally to registered VBoxSetupReceivers before the activity finishes.
 */
package com.ralverio.connect_quick_setup;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect_quick_setup.settings.RecordingSettingsFragment;
import com.ralverio.connect_quick_setup.settings.Setting;

public class VBoxSettingActivity extends FragmentActivity implements QuickSetupListener {

    private static final String TAG = VBoxSettingActivity.class.getSimpleName();

    private FragmentManager fragmentManager;
    private DeviceManager deviceManager;
    private VBoxDevice device;
    private int setting;

    /**
     * Same registration as in VBoxQuickSetupActivity: local broadcasts with SETUP_ACTION only, and
     * a null receiver is ignored.
     */
    public static <T extends VBoxSetupReceiver> void registerSyncReceiver(Context context, T activity) {
        if (activity != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(VBoxSetupReceiver.SETUP_ACTION);
            LocalBroadcastManager.getInstance(context).registerReceiver(activity, filter);
        }
    }

    /**
     * setting picks the screen: RECORDING_PATH is recording settings, and any other value makes
     * onCreate throw.
     */
    public static Intent getIntent(Context context, VBoxDevice device, int setting) {
        Intent intent = new Intent(context, VBoxSettingActivity.class);
        intent.putExtra("com.ralverio.EXTRA_DEVICE", device);
        intent.putExtra("com.ralverio.EXTRA_SETTING", setting);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        fragmentManager = getSupportFragmentManager();

        device = getIntent().getParcelableExtra("com.ralverio.EXTRA_DEVICE");
        // A missing setting extra reads as 0, which reaches showSetting's default branch unless it
        // equals RECORDING_PATH.
        setting = getIntent().getIntExtra("com.ralverio.EXTRA_SETTING", 0);
        deviceManager = VBoxConnect.getManagerForDevice(device);

        // On recreation the fragment manager restores the earlier fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            showSetting();
        }
    }

    private void showSetting() {
        switch (setting) {
            case Setting.RECORDING_PATH:
                RecordingSettingsFragment fragment = RecordingSettingsFragment.newInstance(device);
                fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
                break;
            default:
                // Thrown from onCreate on a first start, so an unknown setting stops the launch
                // instead of showing an empty screen.
                throw new RuntimeException("Setting was not set by launching activity");
        }
    }

    /**
     * The back key goes first to a current QuickSetupGuidedStepFragment; default handling runs
     * when it declines or none is showing.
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

    /**
     * The setup-flow callbacks have no effect here, since this activity starts no quick setup
     * flow.
     */
    @Override
    public void onSatelliteQuickSetupComplete() {}

    @Override
    public void onQuickSetupCanceled() {}

    @Override
    public void onQuickSetupComplete() {}

    @Override
    public void notifyEpgShortScanComplete() {
        Intent intent = new Intent(VBoxSetupReceiver.SETUP_ACTION)
                .putExtra(VBoxSetupReceiver.SETUP_ACTION_EXTRA, VBoxSetupReceiver.NOTIFY_SCAN_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void notifyRecordingMediaChange() {
        // Broadcasts the change to registered receivers, then closes this screen, so reporting a
        // media change also ends the setting flow.
        Intent intent = new Intent(VBoxSetupReceiver.SETUP_ACTION)
                .putExtra(VBoxSetupReceiver.SETUP_ACTION_EXTRA, VBoxSetupReceiver.NOTIFY_RECORDING_MEDIA_CHANGE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finishAfterTransition();
    }

}
