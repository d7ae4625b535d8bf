/*
 * Pairs the display settings screen with its presenter: the presenter pushes timeout and
 * channel-order values to the View and asks it to open detail screens.
 */
package com.zentevia.fragments.settings.display;

public interface SettingsDisplayContract {

    interface View {

        void setTimeout(int timeoutInSeconds);

        void setChannelOrder(boolean orderByLcn);

        void showLanguageSetting();

        void showSelectTimeout();

        void showSelectChannelOrder();
    }

    interface Presenter {

        void start();

        void userSelectedTimeout();

        void userSelectedChannelOrder();

        void userSelectedLanguage();
    }
}
