/*
 * Pairs the player settings view and presenter. The presenter marks one of three players (native,
 * ExoPlayer, internal), shows or hides the ExoPlayer closed caption option with its state, and can
 * open the internal player's hardware acceleration screen. The view reports each choice back.
 */
package com.zentevia.fragments.settings.player;

public interface PlayerSettingsContract {

    interface View {
        void setPresenter(Presenter presenter);

        void setNativePlayerSelection();

        void setExoPlayerPlayerSelection();

        void setInternalPlayerSelection();

        void hideExoPlayerClosedCaptionSupport();

        void showExoPlayerClosedCaptionSupport(boolean isEnabled);

        void showInternalHwAccelerationScreen();
    }

    interface Presenter {
        void start();

        void userChoseInternalPlayer();

        void userChoseExoPlayer();

        void userChoseNativePlayer();

        void userChoseEnableExoPlayerClosedCaptionSupport();

        void userChoseDisableExoPlayerClosedCaptionSupport();
    }
}
