/*
 * Pairs the general settings screen with its presenter. The View exposes switch states, visibility
 * of the up/down channel-change row, confirmation dialogs for UDP mode, data reset and device
 * change, and the reset itself, while the Presenter receives selections and dialog confirmations.
 */
package com.zentevia.fragments.settings.general;

public interface GeneralSettingsContract {

    interface View {

        void setUpDownChannelChange(boolean upDownChannelChange);

        void setShowDeviceSelection(boolean showDeviceSelection);

        void setUdpSupport(boolean udpSupport);

        void showUpDownChannelChangeSetting(boolean show);

        void showResetApplicationDataDialog();

        void showUdpSupportDialog();

        void showDeviceSelection();

        void showDeviceSelectionConfirmDialog();

        void resetApplicationData(boolean delay);
    }

    interface Presenter {

        void start();

        void userSelectedUpDownChannelChange();

        void userSelectedDeviceSelection();

        void userSelectedUdpSupport();

        void userSelectedResetAppData();

        void userConfirmedResetAppData();

        void userChangedUdpSupport();

        void userSelectedChangeDevice();

        void userSelectedChangeDeviceFromConfirmDialog();
    }
}
