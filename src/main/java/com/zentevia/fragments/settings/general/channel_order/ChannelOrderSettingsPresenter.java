/*
 * Keeps the stored channel order in step with its settings screen. start() marks the stored choice
 * on the view. Each user choice marks the new order, closes the screen, stores the numeric order
 * and broadcasts a list-order change message. Back only closes the screen.
 */
package com.zentevia.fragments.settings.general.channel_order;

import com.zentevia.VBoxApp;
import com.zentevia.objects.UserSettings;

public class ChannelOrderSettingsPresenter implements ChannelOrderSettingsContract.Presenter {
    private ChannelOrderSettingsContract.View view;
    private UserSettings userSettings;

    public ChannelOrderSettingsPresenter(ChannelOrderSettingsContract.View view, UserSettings userSettings) {
        this.view = view;
        this.userSettings = userSettings;

        // Registers itself with the view during construction, so the view can forward user choices
        // without separate wiring.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        if (userSettings.isChannelOrderByLcn()) {
            view.setOrderByLcn();
        } else {
            view.setOrderByIndex();
        }
    }

    @Override
    public void userChoseOrderByIndex() {
        view.setOrderByIndex();
        view.closeChannelOrderSettings();
        // 1 = order by index
        updateChannelOrder(1);
    }

    @Override
    public void userChoseOrderByLcn() {
        view.setOrderByLcn();
        view.closeChannelOrderSettings();
        // 2 = order by LCN
        updateChannelOrder(2);
    }

    @Override
    public void userPressedBack() {
        view.closeChannelOrderSettings();
    }


    /**
     * Stores the order before sending the message, so any receiver that reads the settings sees
     * the new value.
     */
    private void updateChannelOrder(int channelOrder) {
        userSettings.setChannelOrder(channelOrder);

        VBoxApp.broadcastMessage("vbox.CHANGE_CHANNEL_LIST_ORDER");
    }
}
