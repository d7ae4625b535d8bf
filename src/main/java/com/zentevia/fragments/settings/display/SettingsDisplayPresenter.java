/*
 * Presenter for the display settings list. It forwards each row selection to the matching View
 * show method and, on start, copies the display timeout and channel order from the UserSettings
 * fetched once in the constructor.
 */
package com.zentevia.fragments.settings.display;

import com.zentevia.managers.SettingsManager;
import com.zentevia.objects.UserSettings;

public class SettingsDisplayPresenter implements SettingsDisplayContract.Presenter {
    private SettingsDisplayContract.View view;
    private SettingsManager settingsManager;
    private UserSettings userSettings;
    private String[] durations = { "1", "2", "3", "5", "7" };

    public SettingsDisplayPresenter(SettingsDisplayContract.View view, SettingsManager settingsManager) {
        this.view = view;
        this.settingsManager = settingsManager;
        userSettings = settingsManager.getUserSettings();
    }

    @Override
    public void start() {
        view.setTimeout(userSettings.getDisplayTimeout());
        view.setChannelOrder(userSettings.isChannelOrderByLcn());
    }

    @Override
    public void userSelectedTimeout() {
        view.showSelectTimeout();
    }

    @Override
    public void userSelectedChannelOrder() {
        view.showSelectChannelOrder();
    }

    @Override
    public void userSelectedLanguage() {
        view.showLanguageSetting();
    }
}
