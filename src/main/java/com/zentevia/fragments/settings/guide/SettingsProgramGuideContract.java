/*
 * Pairs the program guide settings view and presenter: the view reports taps on the duration and
 * sync rows and dialog picks by position, and the presenter pushes the duration, the dialog and
 * the sync progress back.
 */
package com.zentevia.fragments.settings.guide;

public interface SettingsProgramGuideContract {

    interface View {
        void showSyncProgress(boolean isSyncing);

        void setGuideDuration(int duration);

        void showGuideDurationDialog(String[] durations, int currentDuration);
    }


    interface Presenter {
        void start();

        void userSelectedGuideDuration();

        void userPickedGuideDuration(int position);

        void userSelectedSyncEpg();
    }
}
