/*
 * Builds the TV and gateway settings menu from a view binding. One row opens the device's web
 * manager page in Settings_Web. Two rows broadcast messages for quick setup and the recording
 * path, and those rows appear only on Android TV. The last row asks for confirmation and then
 * factory-resets the device, going from userSelectedResetDevice to showDeviceResetConfirmDialog to
 * userConfirmedResetDevice. The dialog text depends on whether the device manager reports the
 * local device. The binding is valid from onCreateView until onDestroy.
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.VBoxDialog;
import com.quanoto.R;
import com.quanoto.databinding.SettingsTvsettingsBinding;
import com.ralverio.connect.Utils;
import com.ralverio.connect.VBoxConnect;

import java.util.concurrent.TimeUnit;

public class Settings_TVSettings extends BaseFragment {

    private SettingsTvsettingsBinding binding;
    /**
     * Holds the Settings_Web opened most recently by either the click or the right-key shortcut;
     * each open replaces it.
     */
    private BaseFragment mFragment;

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mBundle) {
        binding = SettingsTvsettingsBinding.inflate(mInflater, mContainer, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews();
    }

    private void initViews() {
        binding.tvSettingsLayout.setOnClickListener(view
                -> {
            // Does the same as the D-pad right shortcut in onKeyPressed: both add the web manager
            // page into frame_settings.
            mFragment = Settings_Web.newInstance(Settings_Web.WEB_MANAGER);
            listener.addFragment(mFragment, Settings_Web.TAG,
                     R.id.frame_settings);
        });
        binding.layoutGatewayQuickSetup.setOnClickListener(view
                -> VBoxApp.broadcastMessage("vbox.USER_INITIATED_QUICK_SETUP"));
        binding.layoutGatewayRecordingPath.setOnClickListener(view
                -> VBoxApp.broadcastMessage("vbox.SETTING_SET_RECORDING_PATH"));
        binding.tvResetDeviceLayout.setOnClickListener(view
                -> userSelectedResetDevice());

        // On devices that are not Android TV the two gateway rows are GONE, so they take neither
        // space nor focus.
        if (!VBoxApp.getSettingsManager().isAndroidTV()) {
            binding.layoutGatewayQuickSetup.setVisibility(View.GONE);
            binding.layoutGatewayRecordingPath.setVisibility(View.GONE);
        }
    }

    private void userSelectedResetDevice() {
        boolean isDeviceManagerLocalDevice = VBoxConnect.getDeviceManager().isLocalDevice();
        showDeviceResetConfirmDialog(isDeviceManagerLocalDevice);
    }

    private void userConfirmedResetDevice() {
        // The callback wipes app data only when status is non-null and the fragment is still
        // attached to an activity; a null status leaves app data as it is.
        VBoxConnect.getDeviceManager().restoreSystemFactoryConfig(status ->
        {
            if (status != null && getActivity() != null) {
                Utils.resetCurrentApplicationData(getActivity());
            }
        });

        // For the local device, app data is also wiped on a fixed timer of 4 × 1000 = 4000 ms,
        // whether or not the callback fires. The activity is captured now because getActivity()
        // can be null by the time the delayed task runs.
        if (VBoxConnect.getDeviceManager().isLocalDevice()) {
            final FragmentActivity activity = getActivity();
            new Handler().postDelayed(() -> Utils.resetCurrentApplicationData(activity),
                    TimeUnit.SECONDS.toMillis(4));
        }
    }

    private void showDeviceResetConfirmDialog(boolean isLocal) {
        int setupMsgId = isLocal ? R.string.dialog_msg_reset_local_device
                : R.string.dialog_msg_reset_device;

        new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(setupMsgId)
                .withDialogCallback((positive, neutral, negative) -> {
                    // Only the positive button resets; the neutral and negative buttons do nothing
                    // here.
                    if (positive) {
                        userConfirmedResetDevice();
                    }
                }).create();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent mKeyEvent) {
        // D-pad right while the web settings row has focus opens the same page as a click and
        // consumes the key. Every other case returns false for the caller.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (binding.tvSettingsLayout.isFocused()) {
                mFragment = Settings_Web.newInstance(Settings_Web.WEB_MANAGER);
                listener.addFragment(mFragment, Settings_Web.TAG, R.id.frame_settings);
                return true;
            }
        }

        return false;
    }


}
