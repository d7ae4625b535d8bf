/*
 * Reads and writes the guide duration in user settings and relays EPG sync state to the view.
 * Durations are offered as fixed day counts in an array. The dialog works in positions within that
 * array, so the array's order links what the user sees to what is stored.
 */
package com.zentevia.fragments.settings.guide;

import com.zentevia.managers.SettingsManager;
import com.zentevia.network.EpgSyncInteractor;
import com.zentevia.objects.UserSettings;

import java.util.Arrays;

public class SettingsProgramGuidePresenter implements SettingsProgramGuideContract.Presenter {
    private SettingsProgramGuideContract.View view;
    private UserSettings userSettings;
    private EpgSyncInteractor syncInteractor;
    /**
     * Choices in days. A stored duration that is not in this list gets index -1 in
     * userSelectedGuideDuration.
     */
    private String[] durations = new String[]{"1", "2", "3", "5", "7"};

    public SettingsProgramGuidePresenter(SettingsProgramGuideContract.View view, SettingsManager settingsManager) {
        this.view = view;
        userSettings = settingsManager.getUserSettings();
        syncInteractor = EpgSyncInteractor.getInstance();
    }

    @Override
    public void start() {
        view.setGuideDuration(userSettings.getGuideDuration());
        // From here on, every sync state change is passed straight to the view.
        syncInteractor.listen(isSyncing -> view.showSyncProgress(isSyncing));
    }

    @Override
    public void userSelectedGuideDuration() {
        String currentDuration = String.valueOf(userSettings.getGuideDuration());
        // Matches by string, so a stored 3 finds index 2, while a stored 4 yields -1.
        int durationIndex = Arrays.asList(durations).indexOf(currentDuration);
        view.showGuideDurationDialog(durations, durationIndex);
    }

    @Override
    public void userPickedGuideDuration(int position) {
        // Position 3 gives "5", which parses to 5 days. The position must lie within the array.
        int duration = Integer.valueOf(durations[position]);
        view.setGuideDuration(duration);
        userSettings.setGuideDuration(duration);
    }

    @Override
    public void userSelectedSyncEpg() {
        syncInteractor.invoke();
    }
}
