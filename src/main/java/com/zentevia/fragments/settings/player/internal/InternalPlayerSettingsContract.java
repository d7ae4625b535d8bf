/*
 * Pairs the hardware acceleration view and presenter: the presenter marks enabled or disabled, and
 * the view reports each choice back.
 */
package com.zentevia.fragments.settings.player.internal;

public interface InternalPlayerSettingsContract {

    interface View {
        void setPresenter(Presenter presenter);

        void setEnableHardwareSupport();

        void setDisableHardwareSupport();
    }

    interface Presenter {
        void start();

        void userChoseEnableHardwareSupport();

        void userChoseDisableHardwareSupport();
    }
}
