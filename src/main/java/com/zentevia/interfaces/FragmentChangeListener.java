/*
 * Contract for the host that manages fragments and top-level screens. Callers hand it BaseFragment
 * instances together with back-stack names and container resource ids. They can also ask it to
 * show named screens, start or stop playback on a DMR device, and react to favorite or language
 * changes.
 */
package com.zentevia.interfaces;

import com.zentevia.fragments.BaseFragment;
import com.zentevia.objects.Record;

public interface FragmentChangeListener {
    void setCurrentFragment(BaseFragment fragment);

    void removeFragment(BaseFragment fragment, String backStackName);

    /**
     * The two addFragment overloads differ only in whether an explicit fragment name is passed
     * alongside the back-stack name.
     */
    void addFragment(BaseFragment fragment, String fragmentName, String backStackName, int resid);

    void addFragment(BaseFragment newFragment, String backStackName, int resid);

    void replaceFragment(BaseFragment fragment, String backStackName, int resContainer);

    void openChannelList();
    void showLastChannel();
    void showGuide();
    void showGoTo();
    void showSettings();
    void showMainMenu();
    void showExitDialog();


    void removeLiveTV();

    void removeGuide();

    void stopPlayingOnDMR();

    void playChannelOnDMR();

    void reconnectToLastDevice();

    void showPlayRecording(Record record);

    void showExitMenu();

    void showOfflineRecordings();

    void showLiveTV();

    void showRecordings();

    void dispatchEnterKey();

    void showReminders();

    void showMyZone();

    void popBackStack(String value, String msg);

    void notifyChannelFavoritesChanged();

    void onLanguageSettingsChanged();

    /**
     * Receives both the fragment being replaced and its successor, plus the container id they
     * occupy.
     */
    void restartFragment(BaseFragment oldFragment, BaseFragment newFragment, int resid);
}
