/*
 * Declares the location step's contract: the presenter owns the shared setup and answers the
 * view's questions about countries and current choices, while the view marks selections, moves
 * focus and navigates between steps.
 */
package com.ralverio.connect_quick_setup.location;

import com.ralverio.connect.model.Country;
import com.ralverio.connect.model.VBoxDeviceSetup;

import java.util.List;

public interface LocationContract {

    interface Presenter {

        void start();

        /**
         * The index is a position in getCountryList.
         */
        void userSelectedCountry(int index);

        void userSelectedTimeZone(String title);

        void userChoseContinue();

        void userNavigateBack();

        List<Country> getCountryList();

        String getCurrentCountry();

        String getCurrentTimeZone();
    }

    interface View {

        void setCurrentCountryWithTimeZone(String country, String timeZone);
        void focusOnContinue();
        void showSelectTunerStep(VBoxDeviceSetup deviceSetup);
        void showChannelScanStep(VBoxDeviceSetup deviceSetup);
        void showPreviousSetupStep();
    }
}
