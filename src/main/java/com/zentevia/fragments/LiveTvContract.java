/*
 * Pairs the live TV screen with its presenter. View lists what the screen can display, and
 * Presenter lists the user input it reacts to. The presenter drives the View, and the View
 * receives its presenter through setPresenter.
 */
package com.zentevia.fragments;

public interface LiveTvContract {

    interface View {
        void setPresenter(Presenter presenter);
        void openChannelList();
        void closeChannelList();
        void showDmrList();
        void stopDmrStream();
        void updateChannelList();
        void lockChannelList(boolean state);
        void showProgramMenu(int channelIndex, int programIndex);
        void showMainMenu(boolean isFromOptions);
        void showGoTo();
        void showSynopsis();
        void showKeyPad(int key);
    }

    interface Presenter {
        void userPressedLeftKey();
        void userPressedRightKey();
        void userPressedUpKey();
        void userPressedDownKey();
        void userPressedChannelUpKey();
        void userPressedChannelDownKey();
        void userChoseShowCurrentChannelProgramMenu();
        void userChoseShowGoTo();
        void userChoseShowMainMenu();
        void showProgramMenu(int channelIndex, int scrollPosition);
        void userTouchedLiveTv();
        void changeChannel(String id);
        void userPressedKeyPadNumber(int key);
        void onChannelListOrderChanged();
        /**
         * LiveTvPresenter clears its references here, so no other Presenter call should follow it.
         */
        void destroy();
        // Gestures
        void userSwipedRight();
        void userSwipedLeft();
        void userSwipedUp();
        void userSwipedDown();
    }
}
