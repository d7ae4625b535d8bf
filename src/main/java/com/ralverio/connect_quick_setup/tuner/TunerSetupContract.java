/*
 * Splits tuner selection into a View that renders tuner rows, provider sub-lists, focus, dialogs
 * and navigation, and a Presenter that receives user choices and holds the setup state. Indices
 * passed between them are positions in the presenter's tuner list.
 */
package com.ralverio.connect_quick_setup.tuner;

import com.ralverio.connect.model.VBoxDeviceSetup;

import java.util.List;

public interface TunerSetupContract {
    interface View {
        void addSubListForItem(int itemIndex, List<String> subList, String selectedListItem);

        void setCurrentTunerIndex(int tunerIndex);

        void showTunerUnsupportedDialog(String tuner);

        void focusOnContinue();

        void showNextStep(VBoxDeviceSetup deviceSetup);

        void showPreviousSetupStep();
    }

    interface Presenter {
        void start();

        void userChoseTuner(int pos);

        void userChoseContinue();

        void userNavigateBack();

        void userChoseCableProvider(String provider);

        List<String> getAvailableTuners();

        void userChoseUnsupportedTuner(String tuner);

        void userChoseStayWithSupportedTuner();
    }
}
