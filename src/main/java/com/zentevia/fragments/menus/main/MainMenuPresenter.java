/*
 * The main menu logic has start show an update badge, lock the drawer, read the timeout, start the
 * timer when enabled and positive, hide the zone entry when UDP support is on, and sync the mute
 * display. Each navigation entry asks the view to open its target and close the menu. It then
 * leaves the drawer unlocked or locked depending on the target. Mute toggles through the media
 * manager and is saved to settings. Exit opens the exit menu when wake-on-LAN is supported and
 * otherwise asks the view to exit.
 */
package com.zentevia.fragments.menus.main;

import com.zentevia.managers.SettingsManager;
import com.zentevia.media.VboxMediaManager;
import com.ralverio.connect.DeviceManager;

public class MainMenuPresenter implements MainMenuContract.Presenter {
    private SettingsManager settings;
    private VboxMediaManager mediaManager;
    private DeviceManager deviceManager;
    private int timeout;
    private MainMenuContract.View view;
    /**
     * Starts false. The fragment sets it from its argument in onCreate, before start runs.
     */
    private boolean isTimeoutEnabled;

    public MainMenuPresenter(MainMenuContract.View view, SettingsManager settings, VboxMediaManager mediaManager, DeviceManager deviceManager) {
        this.view = view;
        this.settings = settings;
        this.mediaManager = mediaManager;
        this.deviceManager = deviceManager;
    }

    @Override
    public void start() {
        if (deviceManager.isDeviceUpdateAvailable()) {
            view.showDeviceUpdateNotification();
        }
        view.lockDrawer();

        timeout = settings.getTimeoutInMillis();
        initTimeout();
        checkHideMyZone();

        view.changeMute(mediaManager.isSoundMuted());
    }

    private void checkHideMyZone() {
        if (settings.getUserSettings().isUdpSupportEnabled()) {
            view.hideMyZone();
        }
    }

    private void initTimeout() {
        // Both conditions must hold. With a timeout of 0, or with the flag false, neither start
        // nor user interaction ever posts a countdown.
        if (isTimeoutEnabled && timeout > 0) {
            view.startTimeout(timeout);
        }
    }

    @Override
    public void timeoutEnabled(boolean enabled) {
        isTimeoutEnabled = enabled;
    }

    @Override
    public void onTimeoutReached() {
        view.unlockDrawer();
        view.closeMenu();
    }

    @Override
    public void onUserInteraction() {
        initTimeout();
    }

    @Override
    public void userSelectedClose() {
        // The drawer is unlocked before closing so it can be used again once the menu is gone.
        view.unlockDrawer();
        view.closeMenu();
    }

    @Override
    public void userSelectedChannelList() {
        view.showChannelList();
        view.closeMenu();
        view.unlockDrawer();
    }

    @Override
    public void userSelectedLastChannel() {
        view.showLastChannel();
        view.closeMenu();
        view.unlockDrawer();
    }

    @Override
    public void userSelectedGoTo() {
        view.showGoTo();
        view.closeMenu();
        // Go to, guide and settings leave the drawer locked after the menu closes, while channel
        // list and last channel unlock it. The zone entry does not touch the drawer.
        view.lockDrawer();
    }

    @Override
    public void userSelectedGuide() {
        view.closeMenu();
        view.showGuide();
        view.lockDrawer();
    }

    @Override
    public void userSelectedMyZone() {
        view.closeMenu();
        view.showMyZone();
    }

    @Override
    public void userSelectedMute() {
        // toggleMute returns the new state, which drives both the button display and the saved
        // setting.
        boolean isMuted = mediaManager.toggleMute();
        view.changeMute(isMuted);
        settings.setMuteEnabled(isMuted);
    }

    @Override
    public void userSelectedSettings() {
        view.showSettings();
        view.closeMenu();
        view.lockDrawer();
    }

    @Override
    public void userSelectedExit() {
        if (settings.isWakeOnLanSupported()) {
            view.showExitMenu();
            // Stops the countdown so the main menu's pending timeout cannot close it while the
            // exit menu is open.
            view.stopTimeout();
        } else {
            // Without wake-on-LAN there is no exit menu, and the view's exitApplication shows the
            // host's exit dialog.
            view.exitApplication();
        }
    }

    @Override
    public void destroy() {
        // Clears the view and managers. The fragment drops its reference to this presenter right
        // after calling destroy.
        view = null;
        settings = null;
        mediaManager = null;
    }
}
