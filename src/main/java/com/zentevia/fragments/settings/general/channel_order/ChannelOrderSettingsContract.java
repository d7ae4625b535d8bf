/*
 * Pairs the channel order view and presenter: the view forwards the user's choices, and the
 * presenter tells it which order, LCN or index, to mark and when to close.
 */
package com.zentevia.fragments.settings.general.channel_order;

public interface ChannelOrderSettingsContract {

    interface View {
        void setPresenter(Presenter presenter);

        void setOrderByLcn();

        void setOrderByIndex();

        void closeChannelOrderSettings();
    }

    interface Presenter {
        void start();

        void userChoseOrderByIndex();

        void userChoseOrderByLcn();

        void userPressedBack();
    }
}
