/*
 * Drives the general settings screen from the user settings and the connected device. start pushes
 * the device-selection switch, the up/down row and its switch, and the UDP state, which is read
 * from the device only on Xlv boards. Toggle methods flip a stored flag and mirror the new value
 * to the view. UDP mode and device changes go through confirmation dialogs: the view calls back
 * userChangedUdpSupport or userSelectedChangeDeviceFromConfirmDialog once the user confirms.
 */
package com.zentevia.fragments.settings.general;

import com.zentevia.VBoxApp;
import com.zentevia.managers.SettingsManager;
import com.zentevia.objects.UserSettings;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDevice;

public class GeneralSettingsPresenter implements GeneralSettingsContract.Presenter {
    private GeneralSettingsContract.View view;
    private UserSettings userSettings;

    public GeneralSettingsPresenter(GeneralSettingsContract.View view,
                                    SettingsManager settingsManager) {
        this.view = view;

        userSettings = settingsManager.getUserSettings();
    }

    @Override
    public void start() {
        view.setShowDeviceSelection(userSettings.isShowDeviceSelectionEnabled());

        checkShowUpDownChannelChange();
        checkShowUdpSupport();
    }

    /**
     * The up/down row is shown on non-touch devices only, while its switch value is set either
     * way.
     */
    private void checkShowUpDownChannelChange() {
        boolean isNotTouchDevice = !VBoxApp.getSettingsManager().isTouchDevice();

        view.showUpDownChannelChangeSetting(isNotTouchDevice);
        view.setUpDownChannelChange(userSettings.isUpDownChannelChangeEnabled());
    }

    private void checkShowUdpSupport() {
        boolean isXlvDevice = VBoxConnect.getDeviceManager()
                                         .getBoardInfo()
                                         .isXlv();

        // Boards that are not Xlv always show UDP as off, whatever the device reports.
        if (isXlvDevice) {
            view.setUdpSupport(VBoxConnect.getDeviceManager().getCurrentDevice().isUdpMode());
        } else {
            view.setUdpSupport(false);
        }
    }

    @Override
    public void userSelectedUpDownChannelChange() {
        // Flips the stored flag and the switch together, e.g. true becomes false in both.
        boolean enableUpDownChannelChange = userSettings.isUpDownChannelChangeEnabled();

        userSettings.setUpDownChannelChangeEnabled(!enableUpDownChannelChange);

        view.setUpDownChannelChange(!enableUpDownChannelChange);
    }

    @Override
    public void userSelectedDeviceSelection() {
        boolean showDeviceSelection = userSettings.isShowDeviceSelectionEnabled();

        userSettings.setShowDeviceSelection(!showDeviceSelection);

        view.setShowDeviceSelection(!showDeviceSelection);
    }

    @Override
    public void userSelectedUdpSupport() {
        boolean isXlv = VBoxConnect.getDeviceManager()
                                   .getBoardInfo()
                                   .isXlv();
        // On boards that are not Xlv the selection is ignored and no dialog appears.
        if (isXlv) {
            view.showUdpSupportDialog();
        }
    }

    @Override
    public void userSelectedResetAppData() {
        view.showResetApplicationDataDialog();
    }

    @Override
    public void userConfirmedResetAppData() {
        view.resetApplicationData(false);
    }

    @Override
    public void userChangedUdpSupport() {
        VBoxDevice currentDevice = VBoxConnect.getDeviceManager().getCurrentDevice();

        // The new value is the inverse of the device's current mode, e.g. false gives true. The
        // switch is updated first, then the current device is replaced, then the broadcast tells
        // other components.
        boolean udpSupport = !currentDevice.isUdpMode();

        view.setUdpSupport(udpSupport);
        updateUdpSupport(udpSupport);

        VBoxApp.broadcastMessage("vbox.udp_support_changed");
    }

    private void updateUdpSupport(boolean udpSupport) {
        // Builds a device value carrying the new UDP flag via updateUdpMode and installs it as the
        // current device.
        VBoxDevice updatedDevice =
                VBoxDevice.updateUdpMode(VBoxConnect.getDeviceManager().getCurrentDevice(),
                                         udpSupport);

        VBoxConnect.changeCurrentDevice(updatedDevice);
    }

    @Override
    public void userSelectedChangeDevice() {
        view.showDeviceSelectionConfirmDialog();
    }

    @Override
    public void userSelectedChangeDeviceFromConfirmDialog() {
        view.showDeviceSelection();
    }
}
