/*
 * Defines the main menu's contract. The Presenter receives lifecycle events, timer events and one
 * callback per menu entry. The View exposes navigation, drawer locking, the mute display, the
 * update badge and the idle timer.
 */
package com.zentevia.fragments.menus.main;

public interface MainMenuContract {

    interface Presenter {

        void start();

        /**
         * Must be called before start, because start only runs the timer when this flag is set.
         */
        void timeoutEnabled(boolean enabled);

        void onTimeoutReached();

        void onUserInteraction();

        void userSelectedClose();

        void userSelectedChannelList();

        void userSelectedLastChannel();

        void userSelectedGoTo();

        void userSelectedGuide();

        void userSelectedMyZone();

        void userSelectedMute();

        void userSelectedSettings();

        void userSelectedExit();

        /**
         * After destroy the presenter drops its view and managers and must not be called again.
         */
        void destroy();
    }

    interface View {
        void setPresenter(Presenter presenter);

        void closeMenu();

        void showChannelList();

        void showLastChannel();

        void showGoTo();

        void showGuide();

        void showMyZone();

        void changeMute(boolean isMuted);

        void showSettings();

        void showExitMenu();

        void exitApplication();

        void lockDrawer();

        void unlockDrawer();

        void hideMyZone();

        void showDeviceUpdateNotification();

        /**
         * The timeout is in milliseconds, as the presenter passes the value of getTimeoutInMillis.
         */
        void startTimeout(int timeout);

        void stopTimeout();
    }
}
