/*
 * Shows the general settings screen and turns presenter requests into switch states, confirmation
 * dialogs and app actions. The presenter is handed to the data-bound layout, so its bindings can
 * call it directly. Right-arrow presses on the clear-cache and UDP rows are routed to the
 * presenter here by hand. Each dialog calls back into the presenter only when the user confirms,
 * and the presenter then calls resetApplicationData, setUdpSupport or showDeviceSelection on this
 * view.
 */
package com.zentevia.fragments.settings.general;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.VBoxDialog;
import com.quanoto.R;
import com.quanoto.databinding.SettingsGeneralBinding;
import com.ralverio.connect.Utils;

import java.util.concurrent.TimeUnit;

public class GeneralSettingsFragment extends BaseFragment implements GeneralSettingsContract.View {

    private final static String TAG = GeneralSettingsFragment.class.getName();

    private SettingsGeneralBinding binding;

    private GeneralSettingsPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new GeneralSettingsPresenter(this, VBoxApp.getSettingsManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SettingsGeneralBinding.inflate(inflater, container, false);
        // Gives the data-bound layout access to the presenter so layout actions can call it.
        binding.setPresenter(presenter);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once the view exists because start pushes values straight into the bound switches.
        presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        binding = null;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent keyEvent) {
        // Right arrow is handled only for the clear-cache and UDP rows; the method always returns
        // false, so no key is consumed here.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (binding.generalRelLayoutClearCache.isFocused()) {
                presenter.userSelectedResetAppData();
            } else if (binding.generalUdpMode.isFocused()) {
                presenter.userSelectedUdpSupport();
            }
        }

        return false;
    }

    @Override
    public void showUpDownChannelChangeSetting(boolean show) {
        // GONE takes the row out of the layout entirely rather than leaving an empty gap.
        binding.layoutSettingsAppUpDownChannel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUpDownChannelChange(boolean upDownChannelChange) {
        binding.settingsAppUpDownChannelChangeSwitch.setChecked(upDownChannelChange);
    }

    @Override
    public void setShowDeviceSelection(boolean showDeviceSelection) {
        binding.settingsGeneralAutoConnectSwitch.setChecked(showDeviceSelection);
    }

    @Override
    public void setUdpSupport(boolean udpSupport) {
        binding.generalUdpModeSwitch.setChecked(udpSupport);
    }

    @Override
    public void showResetApplicationDataDialog() {
        showClearDataDialog();
    }

    @Override
    public void showUdpSupportDialog() {

        new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_udp_change_confirmation)
                .withDialogCallback((confirmed, resultData1, resultData2) -> {
                    // A cancelled dialog calls nothing on the presenter, so the device's UDP mode
                    // stays as it is.
                    if (confirmed) {
                        presenter.userChangedUdpSupport();
                    }
                })
                .create();
    }

    @Override
    public void showDeviceSelection() {
        // Removes this screen before broadcasting the request that shows the device list.
        listener.removeFragment(this, null);

        VBoxApp.broadcastMessage("vbox.SHOW_DEVICE_LIST");
    }

    @Override
    public void showDeviceSelectionConfirmDialog() {

        new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_settings_general_change_device_confirm)
                .withDialogCallback((confirmed, resultData1, resultData2) -> {
                    if (confirmed) {
                        presenter.userSelectedChangeDeviceFromConfirmDialog();
                    }
                })
                .create();
    }

    private void showClearDataDialog() {

        new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_settings_general_clear_cache)
                .withDialogCallback((confirmed, resultData1, resultData2) -> {
                    if (confirmed) {
                        presenter.userConfirmedResetAppData();
                    }
                })
                .create();
    }

    @Override
    public void resetApplicationData(boolean delay) {
        // With delay, the reset waits four seconds on a Handler bound to the current thread's
        // looper; otherwise it runs at once. The presenter's confirm path passes false.
        if (delay) {
            new Handler().postDelayed(() -> Utils.resetCurrentApplicationData(getActivity()),
                                      TimeUnit.SECONDS.toMillis(4));
        } else {
            Utils.resetCurrentApplicationData(getActivity());
        }
    }
}
