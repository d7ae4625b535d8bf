/*
 * Lets the user turn hardware acceleration on or off for the internal player. start() reads the
 * stored flag only when the internal player is the default. Every applied choice stores the flag,
 * makes the internal player the default, asks the media manager to change players and broadcasts a
 * channels update. When another player is the default, a choice is applied even if the flag
 * already matches, because applying it is what switches to the internal player.
 */
package com.zentevia.fragments.settings.player.internal;

import com.zentevia.VBoxApp;
import com.zentevia.managers.SettingsManager;
import com.zentevia.media.VboxMediaManager;
import com.zentevia.objects.UserSettings;

public class InternalPlayerSettingPresenter implements InternalPlayerSettingsContract.Presenter {
    private InternalPlayerSettingsContract.View view;
    private VboxMediaManager mediaManager;
    private SettingsManager settingsManager;
    /**
     * Cached in start() when the internal player is the default, and updated whenever a choice
     * is applied. Otherwise it keeps its
     * previous value, false at first.
     */
    private boolean isHardwareSupportEnabled;

    public InternalPlayerSettingPresenter(InternalPlayerSettingsContract.View view, VboxMediaManager mediaManager, SettingsManager settingsManager) {
        this.view = view;
        this.mediaManager = mediaManager;
        this.settingsManager = settingsManager;

        view.setPresenter(this);
    }

    @Override
    public void start() {
        if (isInternalPlayerEnabled()) {
            isHardwareSupportEnabled = settingsManager.getUserSettings().isHwAccelerationEnabled();

            if (isHardwareSupportEnabled) {
                view.setEnableHardwareSupport();
            } else {
                view.setDisableHardwareSupport();
            }
        }
    }

    @Override
    public void userChoseEnableHardwareSupport() {
        // Skips only when the internal player is already the default and acceleration is already
        // on. For example, with native as the default, choosing enable still switches to the
        // internal player with acceleration on.
        if (!isInternalPlayerEnabled() || !isHardwareSupportEnabled) {
            view.setEnableHardwareSupport();
            setHardwareAccelerationEnabled(true);
        }
    }

    @Override
    public void userChoseDisableHardwareSupport() {
        // Mirrors the enable guard: skips only when the internal player is the default and
        // acceleration is already off.
        if (!isInternalPlayerEnabled() || isHardwareSupportEnabled) {
            view.setDisableHardwareSupport();
            setHardwareAccelerationEnabled(false);
        }
    }

    // 0 = internal player
    private boolean isInternalPlayerEnabled() {
        return settingsManager.getUserSettings().getDefaultPlayer() == UserSettings.PLAYER_INTERNAL;
    }

    private void setHardwareAccelerationEnabled(boolean isEnabled) {
        settingsManager.getUserSettings().setHwAcceleration(isEnabled);
        // Kept in step with the stored value, so the guards in the choice methods compare against
        // what was just applied.
        isHardwareSupportEnabled = isEnabled;
        // Any hardware choice also makes the internal player the default.
        settingsManager.getUserSettings().setDefaultPlayer(UserSettings.PLAYER_INTERNAL);
        mediaManager.changePlayers();

        VBoxApp.broadcastMessage("vbox.channels_update");
    }
}
