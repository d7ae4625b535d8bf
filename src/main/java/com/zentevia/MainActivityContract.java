/*
 * Defines the two sides of the main screen's model-view-presenter split. The Presenter receives
 * lifecycle events, results from setup flows and the user's answers to dialogs. The View receives
 * display commands, and MainActivityPresenter issues those commands from its start-up, update and
 * device-setup logic. A caller runs Presenter.setup before start, and destroy at the end.
 */
package com.zentevia;

import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect.model.VBoxDeviceSetup;

public interface MainActivityContract
{
    /**
     * Display commands sent by the presenter. Each method shows, hides or launches one screen
     * element, and the presenter decides which one to call.
     */
    interface View
    {
        void setUserSelectedLanguage(String language);
        
        /**
         * The pre-init dialogs appear on first run, before the device is initialized. The
         * post-init dialogs appear after the device is configured, and only for versions the user
         * has not muted.
         */
        void showPreInitUpdateRequiredDialog(String updateVersion);
        
        void showPreInitUpdateRecommendedDialog(String updateVersion);
        
        void showPostInitUpdateRequiredDialog(String updateVersion);
        
        void showPostInitUpdateRecommendedDialog(String updateVersion);
        
        void showFirstTimeLoading();
        
        void showDeviceNotConfiguredUseQuickSetupDialog();
        
        void showUseWebQuickSetupDialog(String url);
        
        void showTryWakeUpDeviceDialog();
        
        /**
         * Receives the remaining wake-on-LAN wait in seconds. The presenter sends only non-zero
         * counts and hides the loading view when the count reaches zero.
         */
        void showWakeOnLanProgress(int seconds);
        
        void showDeviceUnableToConnectDialog();
        
        /**
         * The setup object is built from the current device and the board info that the device
         * reported.
         */
        void launchVBoxQuickSetup(VBoxDeviceSetup currentDeviceSetup);
        
        void showQuickSetupConfirmationDialog();
        
        void showWebQuickSetup();
        
        void startVBoxSync();
        
        void showLiveTv();
        
        void stopLiveTv();
        
        void restartLiveTv();
        
        void showDeviceSelection();
        
        void removeDeviceSelection();
        
        /**
         * channelId is forwarded unchanged from Presenter.tuneChannel.
         */
        void changeChannel(String channelId);
        
        void showRecordingPathSetting(VBoxDevice currentDevice);
        
        void hideLoading();
        
        void clearAllViews();
        
        void launchApplicationUpdate();
        
        void exitApplication();
    }
    
    /**
     * Events and user decisions coming from the screen. The user* methods answer dialogs raised
     * through View, and the on* methods report the outcome of flows the View ran.
     */
    interface Presenter
    {
        void setup(String language);
        
        void start();
        
        void onUdpSupportChanged();
        
        void onDeviceFound();
        
        void onPlayerChanged();
        
        void onChannelsReady();
        
        void requestShowDeviceSelection();
        
        void userChoseConfigureDeviceWithQuickSetup();
        
        void userChoseUseWebQuickSetup(boolean useWebQuickSetup);
        
        void userInitiatedQuickSetup();
        
        /**
         * A true value starts a wake-on-LAN attempt, and a false value shows the unable-to-connect
         * dialog.
         */
        void userChoseTryWakeUpDeviceOption(boolean existingDeviceYes);
        
        void userChoseSetRecordingPath();
        
        void tuneChannel(String channelId);
        
        void onVBoxDeviceConfigError();
        
        void onQuickSetupResult(VBoxDeviceSetup setup);
        
        void onQuickSetupCanceled();
        
        void onEpgScanComplete();
        
        void userChoseUpdateApp();
        
        void userDeclinedPreInitRequiredUpdate();
        
        void userDeclinedPreInitRecommendedUpdate();
        
        /**
         * When doNotShowUpdateForVersion is true, the version is stored, and later post-init
         * checks skip their dialog for it.
         */
        void userDeclinedPostInitUpdate(String updateVersion, boolean doNotShowUpdateForVersion);
        
        void destroy();
    }
}
