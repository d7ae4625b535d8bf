/*
 * Declares the device-info gathering step's presenter, which the view starts and retries, and its
 * view, which shows loading and connection errors or moves on to device naming.
 */
package com.ralverio.connect_quick_setup.info;

import com.ralverio.connect.model.VBoxDeviceSetup;

public interface GatheringDeviceInfoContract {

    interface Presenter {

        void start();

        void userChoseRetry();
    }

    interface View {

        void setPresenter(Presenter presenter);

        void showLoading();

        void stopLoading();

        void showDeviceConnectionError();

        void showDeviceNameSetup(VBoxDeviceSetup deviceSetup);
    }
}
