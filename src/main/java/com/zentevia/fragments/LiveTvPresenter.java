/*
 * Maps live TV key presses, gestures and menu choices onto ChannelManager navigation and calls on
 * the View. The constructor registers itself with the View and keeps the UserSettings object
 * fetched at that moment. Its flags gate up/down channel changes and the swipe actions. destroy
 * clears the view and the managers, so it has to be the final call.
 */
package com.zentevia.fragments;

import androidx.annotation.NonNull;

import com.zentevia.managers.ChannelManager;
import com.zentevia.managers.SettingsManager;
import com.zentevia.objects.UserSettings;

public class LiveTvPresenter implements LiveTvContract.Presenter {

    private LiveTvContract.View view;
    private ChannelManager channelManager;
    private SettingsManager settingsManager;
    private UserSettings userSettings;

    public LiveTvPresenter(@NonNull LiveTvContract.View view, ChannelManager channelManager, SettingsManager settingsManager){
        this.view = view;
        this.channelManager = channelManager;
        this.settingsManager = settingsManager;
        this.userSettings = settingsManager.getUserSettings();
        this.view.setPresenter(this);
    }

    @Override
    public void userPressedLeftKey() {
         userChoseShowCurrentChannelProgramMenu();
    }

    @Override
    public void userPressedRightKey() {
        view.openChannelList();
    }

    @Override
    public void userPressedUpKey() {
        // Up moves the channel index with false and down with true, only when the setting allows
        // it. The synopsis and the channel list lock happen either way.
        if (userSettings.isUpDownChannelChangeEnabled()) {
            channelManager.moveChannelIndex(false);
        }
        view.showSynopsis();
        view.lockChannelList(true);
    }

    @Override
    public void userPressedDownKey() {
        if (userSettings.isUpDownChannelChangeEnabled()) {
            channelManager.moveChannelIndex(true);
        }
        view.showSynopsis();
        view.lockChannelList(true);
    }

    @Override
    public void userPressedChannelUpKey() {
        channelManager.navChannelUP();
    }

    @Override
    public void userPressedChannelDownKey() {
        channelManager.navChannelDOWN();
    }

    @Override
    public void userChoseShowCurrentChannelProgramMenu() {
       view.showProgramMenu(channelManager.getCurrentIndex(), 0);
    }

    @Override
    public void userChoseShowGoTo() {
        view.showGoTo();
    }

    @Override
    public void userChoseShowMainMenu() {
        view.showMainMenu(true);
    }

    @Override
    public void showProgramMenu(int channelIndex, int scrollPosition) {
        view.showProgramMenu(channelIndex, scrollPosition);
    }

    @Override
    public void userTouchedLiveTv() {
        settingsManager.setIsTouchDevice();
    }

    @Override
    public void changeChannel(String id) {
        // The ID must match a channel, since the lookup result is dereferenced at once to get the
        // index for navChannel.
        int index = channelManager.getChannelByID(id).getChanIndex();
        channelManager.navChannel(index);
    }

    @Override
    public void userPressedKeyPadNumber(int key) {
       view.showKeyPad(key);
    }

    @Override
    public void onChannelListOrderChanged() {
        view.updateChannelList();
    }

    @Override
    public void userSwipedRight() {
        // Swiping right shows the DMR list and swiping left stops the DMR stream, both only while
        // UDP support is off.
        if (!userSettings.isUdpSupportEnabled()) {
            view.showDmrList();
        }
    }

    @Override
    public void userSwipedLeft() {
        if (!userSettings.isUdpSupportEnabled()) {
            view.stopDmrStream();
        }
    }

    @Override
    public void userSwipedUp() {
        channelManager.navChannelUP();
    }

    @Override
    public void userSwipedDown() {
        channelManager.navChannelDOWN();
    }

    /**
     * Any later call that reaches view or channelManager dereferences null. userSettings is left
     * in place.
     */
    @Override
    public void destroy() {
        view = null;
        channelManager = null;
        settingsManager = null;
    }

}
