/*
 * Keeps the default player and the ExoPlayer closed caption flag in user settings and mirrors them
 * on the view. Choosing native or ExoPlayer stores the new default and updates the view only when
 * it differs from the stored one, then asks the media manager to change players and broadcasts a
 * channels update. Choosing internal stores nothing and only opens the hardware acceleration
 * screen. Toggling captions always saves the flag and changes players.
 */
package com.zentevia.fragments.settings.player;

import com.zentevia.VBoxApp;
import com.zentevia.media.VboxMediaManager;
import com.zentevia.objects.UserSettings;

public class PlayerSettingsPresenter implements PlayerSettingsContract.Presenter {
    private PlayerSettingsContract.View view;
    private UserSettings userSettings;
    private VboxMediaManager mediaManager;

    public PlayerSettingsPresenter(PlayerSettingsContract.View view, VboxMediaManager mediaManager, UserSettings userSettings) {
        this.view = view;
        this.mediaManager = mediaManager;

        this.userSettings = userSettings;

        view.setPresenter(this);
    }

    /**
     * Sets layout to the selected settings
     */
    @Override
    public void start() {
        int defaultPlayer = userSettings.getDefaultPlayer();

        // A stored value matching none of the three cases leaves the view untouched.
        switch (defaultPlayer) {
            case UserSettings.PLAYER_INTERNAL:
                view.setInternalPlayerSelection();
                view.hideExoPlayerClosedCaptionSupport();
                break;

            case UserSettings.PLAYER_NATIVE:
                view.setNativePlayerSelection();
                view.hideExoPlayerClosedCaptionSupport();
                break;

            case UserSettings.PLAYER_EXOPLAYER:
                view.setExoPlayerPlayerSelection();
                view.showExoPlayerClosedCaptionSupport(userSettings.isClosedCaptionEnabled());
                break;
        }
    }

    @Override
    public void userChoseInternalPlayer() {
        // Nothing is stored here. InternalPlayerSettingPresenter makes the internal player the
        // default once a hardware acceleration choice is applied.
        view.showInternalHwAccelerationScreen();
    }

    @Override
    public void userChoseExoPlayer() {
        // Re-selecting the current player does nothing, so the player is not changed without need.
        if (userSettings.getDefaultPlayer() != UserSettings.PLAYER_EXOPLAYER) {
            userSettings.setDefaultPlayer(UserSettings.PLAYER_EXOPLAYER);
            view.setExoPlayerPlayerSelection();
            view.showExoPlayerClosedCaptionSupport(userSettings.isClosedCaptionEnabled());
            changePlayer();
        }
    }

    @Override
    public void userChoseNativePlayer() {
        if (userSettings.getDefaultPlayer() != UserSettings.PLAYER_NATIVE) {
            userSettings.setDefaultPlayer(UserSettings.PLAYER_NATIVE);
            view.setNativePlayerSelection();
            view.hideExoPlayerClosedCaptionSupport();
            changePlayer();
        }
    }

    @Override
    public void userChoseEnableExoPlayerClosedCaptionSupport() {
        userSettings.setClosedCaptionEnabled(true);
        changePlayer();
    }

    @Override
    public void userChoseDisableExoPlayerClosedCaptionSupport() {
        userSettings.setClosedCaptionEnabled(false);
        changePlayer();
    }

    /**
     * Used after every stored change, so the media manager switches players and the channels
     * update message goes out.
     */
    private void changePlayer() {
        mediaManager.changePlayers();
        VBoxApp.broadcastMessage("vbox.channels_update");
    }
}
