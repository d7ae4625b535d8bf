/*
 * Runs the main screen's start-up. It applies the UI language, checks for app updates, settles
 * which VBox device to use, and verifies that the device has channels before showing live TV or a
 * setup path. On a first run, start() goes through an update check before init(). Later runs go to
 * device selection or straight to init(). init() checks the current device's setup, or, when no
 * device is set, picks the local device or asks the user to pick one. Device, update and
 * wake-on-LAN results arrive in asynchronous callbacks that loop back into the same helpers.
 * destroy() nulls the view, and several of these callbacks return early when the view is null.
 */
package com.zentevia;

import android.util.Log;

import com.zentevia.enums.SettingsEnum;
import com.zentevia.managers.NetworkManager;
import com.zentevia.managers.ScheduleManager;
import com.zentevia.managers.SettingsManager;
import com.zentevia.utils.DeviceInfo;
import com.zentevia.utils.Logger;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.VBoxUpdate;
import com.ralverio.connect.model.Setup;
import com.ralverio.connect.model.Status;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect.model.VBoxDeviceSetup;
import com.ralverio.connect.tasks.wol.WakeOnLanTask;

public class MainActivityPresenter implements MainActivityContract.Presenter
{
    private static final String TAG = MainActivityPresenter.class.getName();
    /**
     * Gates the Log.d calls in the two update checks.
     */
    private static final boolean DEBUG = true;
    
    /**
     * Becomes null after destroy(). The device-setup and wake-on-LAN callbacks check for null
     * before using it.
     */
    private MainActivityContract.View view;
    
    private SettingsManager settingsManager;
    private NetworkManager networkManager;
    /**
     * Holds the most recently started wake-on-LAN task. destroy() drops the reference.
     */
    private WakeOnLanTask wakeOnLanTask;
    
    public MainActivityPresenter(MainActivityContract.View view)
    {
        this.view = view;
        // Reads a static field that VBoxApp.onCreate assigns, so the presenter must be created
        // after the application's onCreate has run.
        this.settingsManager = VBoxApp.getSettingsManager();
        this.networkManager = NetworkManager.getInstance();
    }
    
    @Override
    public void setup(String languageCode)
    {
        setUserSelectedLocale(languageCode);
    }
    
    /**
     * Maps the saved language key to one of four SettingsEnum names, leaving oldLanguage null for
     * any other key. With no saved language, the caller's language is shown and saved if it is
     * supported, and English is used otherwise. A saved language always wins over the caller's.
     * For example, if the saved key matches LANG_FRENCH and a different code is passed in, the
     * view is switched to LANG_FRENCH.name and nothing is saved.
     */
    private void setUserSelectedLocale(String language)
    {
        int langKey = settingsManager.getUserSettings().getDefaultLanguage();
        
        String oldLanguage = null;
        
        if (langKey == SettingsEnum.LANG_ENGLISH.value)
        {
            oldLanguage = SettingsEnum.LANG_ENGLISH.name;
        }
        else if (langKey == SettingsEnum.LANG_HEBREW.value)
        {
            oldLanguage = SettingsEnum.LANG_HEBREW.name;
        }
        else if (langKey == SettingsEnum.LANG_FRENCH.value)
        {
            oldLanguage = SettingsEnum.LANG_FRENCH.name;
        }
        else if (langKey == SettingsEnum.LANG_SPANISH.value)
        {
            oldLanguage = SettingsEnum.LANG_SPANISH.name;
        }
        
        // No saved language: use the given language if it is supported, otherwise English
        if (oldLanguage == null)
        {
            boolean languageSupported = settingsManager.isLanguageSupported(language);
            
            if (!languageSupported)
            {
                // unsupported language, set to English
                this.view.setUserSelectedLanguage(SettingsEnum.LANG_ENGLISH.name);
                settingsManager.getUserSettings().setDefaultLanguage(SettingsEnum.LANG_ENGLISH.value);
            }
            else
            {
                // supported language, set the user's language
                this.view.setUserSelectedLanguage(language);
                settingsManager.setSupportedLanguage(language);
            }
        }
        else
        {
            // When the saved and given languages match, the view is left unchanged.
            if (!oldLanguage.equals(language))
            {
                // change the view's locale to the settings related locale
                view.setUserSelectedLanguage(oldLanguage);
            }
        }
    }
    
    @Override
    public void start()
    {
        // A first run does not call init() here. init() runs only from the update check's
        // no-update branch, or after the user declines a recommended update.
        if (settingsManager.isFirstTime())
        {
            checkPreInitVersionUpdate();
        }
        else
        {
            if (showDeviceSelection())
                view.showDeviceSelection();
            else
                init();
        }
    }
    
    /**
     * @return true if device selection should be shown on start: enabled in the user settings,
     * or the current device is an external device
     */
    private boolean showDeviceSelection()
    {
        return (settingsManager.getUserSettings().isShowDeviceSelectionEnabled() || VBoxConnect.getDeviceManager().isExternalDevice());
    }
    
    private void init()
    {
        // Branches on whether VBoxConnect already has a device, to decide between verifying that
        // device and setting up from scratch.
        if (VBoxConnect.isDeviceSet())
        {
            Logger.d(TAG, "isApplicationSetup: true");
            checkCurrentDeviceSetup();
        }
        else
        {
            Logger.d(TAG, "isApplicationSetup: false");
            setupApplication();
        }
    }
    
    /**
     * Checks if there's an update available for the application, and if it is required/recommended the appropriate dialog should show.
     * If no update is available, the application is initialized.
     */
    private void checkPreInitVersionUpdate()
    {
        if (DEBUG)
            Log.d(TAG, "checkPreInitVersionUpdate: ");
        
        // A forced update shows its dialog and stops here. Declining it exits the app through
        // userDeclinedPreInitRequiredUpdate. A recommended update resumes through
        // userDeclinedPreInitRecommendedUpdate, and only the no-update branch continues directly
        // into init().
        new VBoxUpdate(settingsManager.getAppVersion(), updateResult -> {
            if (updateResult.isForcedUpdateRequired())
            {
                view.showPreInitUpdateRequiredDialog(updateResult.getUpdateVersion());
            }
            else if (updateResult.isRecommendedUpdateAvailable())
            {
                view.showPreInitUpdateRecommendedDialog(updateResult.getUpdateVersion());
                
                VBoxUpdate.clearUpdateResult();
            }
            else
            {
                init();
            }
        });
    }
    
    /**
     * Checks if there's an update available for the application, and if it is required/recommended the appropriate dialog should show,
     * unless the user chose not to be shown that version again
     */
    private void checkPostInitVersionUpdate()
    {
        if (DEBUG)
            Log.d(TAG, "checkPostInitVersionUpdate: ");
        
        new VBoxUpdate(settingsManager.getAppVersion(), updateResult -> {
            if (updateResult.isForcedUpdateRequired())
            {
                String updateVersion = updateResult.getUpdateVersion();
                // shouldShowUpdateDialogForVersion reflects the versions muted in
                // userDeclinedPostInitUpdate. A muted version produces no dialog, and start-up
                // carries on either way.
                if (settingsManager.shouldShowUpdateDialogForVersion(updateVersion))
                {
                    view.showPostInitUpdateRequiredDialog(updateVersion);
                }
            }
            else if (updateResult.isRecommendedUpdateAvailable())
            {
                String updateVersion = updateResult.getUpdateVersion();
                
                if (settingsManager.shouldShowUpdateDialogForVersion(updateVersion))
                {
                    view.showPostInitUpdateRecommendedDialog(updateVersion);
                }
            }
            
            // The stored update result is cleared after every post-init check, whatever its
            // outcome.
            VBoxUpdate.clearUpdateResult();
        });
    }
    
    /**
     * Checks if the current device (from device manager) has been set up or not. <br/>
     * If it's not set up, then depending on the Device type, we may show the user an option to set up the current device
     * using quick setup, or using a web page.<br/>
     * If it's set up, then we simply start the application normally through {@link #onDeviceConfigured(Setup)}<br/>
     */
    private void checkCurrentDeviceSetup()
    {
        Logger.d(TAG, "checkCurrentDeviceSetup");
        
        // A null status means the query succeeded. A channel count above zero counts as
        // configured, so a device reporting 0 channels goes to the quick setup path. The view
        // checks guard against callbacks that arrive after destroy().
        VBoxConnect.getDeviceManager().checkDeviceSetup((status, deviceSetup) -> {
            if (status == null)
            {
                if (view == null)
                    return;
                
                if (deviceSetup.getDeviceChannelsCount() > 0)
                {
                    onDeviceConfigured(deviceSetup);
                }
                else
                {
                    onDeviceNotConfigured();
                }
            }
            else if (view != null)
            {
                onDeviceError(status);
            }
        });
    }
    
    private void onDeviceConfigured(Setup deviceSetup)
    {
        // The managers are initialized with the device setup before the sync check and the later
        // steps run.
        initManagers(deviceSetup);
        
        if (isChannelsSynced(deviceSetup))
        {
            showLiveTv();
        }
        else
        {
            // On this path, live TV starts later, when the screen reports onChannelsReady.
            view.showFirstTimeLoading();
        }
        
        // The wake-on-LAN query and the post-init update check run on both branches, whether or
        // not the channels were synced.
        checkDeviceWakeOnLanSupport();
        
        checkPostInitVersionUpdate();
    }
    
    /**
     * @param deviceSetup The device's setup details received from the device
     * @return true if channels has been synced with the VBox currently set
     */
    private boolean isChannelsSynced(Setup deviceSetup)
    {
        int lastChannelDatabaseVersion = settingsManager.getLastDeviceChannelsDatabaseVersion();
        int currentChannelDatabaseVersion = deviceSetup.getDeviceDatabaseVersion().channelsVersion;
        
        if (lastChannelDatabaseVersion != currentChannelDatabaseVersion)
            return false;
        
        int localDatabaseChannelsCount = VBoxApp.getDBManager().getChannelCount();
        return (deviceSetup.getDeviceChannelsCount() == localDatabaseChannelsCount);
    }
    
    private void onDeviceError(Status status)
    {
        Logger.d(TAG, status.getDescription());
        
        // Only network errors lead to the wake-up offer or the unable-to-connect dialog. Wake-up
        // is offered only when the settings say the device supports wake-on-LAN.
        if (status.isNetworkError())
        {
            if (settingsManager.isWakeOnLanSupported())
            {
                view.showTryWakeUpDeviceDialog();
            }
            else
            {
                view.hideLoading();
                view.showDeviceUnableToConnectDialog();
            }
        }
        else
        {
            // Not a network error: treat the device as not configured and show the quick setup/web quick setup options
            onDeviceNotConfigured();
        }
    }
    
    private void onDeviceNotConfigured()
    {
        Logger.d(TAG, "onDeviceNotConfigured");
        
        view.hideLoading();
        
        // Android TV devices get the in-app quick setup dialog. Other devices are pointed to the
        // web quick setup page.
        if (DeviceInfo.isAndroidTvDevice())
        {
            view.showDeviceNotConfiguredUseQuickSetupDialog();
        }
        else
        {
            showWebQuickSetupDialog();
        }
    }
    
    private void showWebQuickSetupDialog()
    {
        VBoxDevice currentDevice = VBoxConnect.getDeviceManager().getCurrentDevice();
        String deviceUrl = currentDevice.getBaseUrl();
        
        if (currentDevice.isLocalDevice())
        {
            // Use this device's own IP address for the web quick setup
            deviceUrl = String.format("http://%s", com.ralverio.vbox_connect_upnp.Utils.getNetworkIpAddress(true));
        }
        
        view.showUseWebQuickSetupDialog(deviceUrl);
    }
    
    /**
     * Starts the sync, hides the loading and shows the live TV
     */
    private void showLiveTv()
    {
        Logger.d(TAG, "showLiveTv: ");
        
        // Sync is started before the loading view is hidden and live TV is shown.
        view.startVBoxSync();
        view.hideLoading();
        view.showLiveTv();
    }
    
    /**
     * Initializes the network manager and the settings manager with the current device's setup
     *
     * @param deviceSetup The device's setup details received from the device
     */
    private void initManagers(Setup deviceSetup)
    {
        Logger.d(TAG, "initManagers: ");
        networkManager.init();
        settingsManager.initWithDeviceSetup(deviceSetup);
    }
    
    private void setupApplication()
    {
        Logger.d(TAG, "setupApplication: ");
        
        // clear any previous settings
        settingsManager.clearSettings();
        
        if (DeviceInfo.isVBoxDevice())
        {
            // Running on VBox hardware: use the local device
            VBoxConnect.changeCurrentDevice(VBoxDevice.createLocalDevice());
            
            checkCurrentDeviceSetup();
        }
        else
        {
            view.hideLoading();
            
            // Not running on VBox hardware: let the user select a device
            view.showDeviceSelection();
        }
    }
    
    private void checkDeviceChanged()
    {
        // When the change flag is set, settings, schedule data and the schedule manager are reset.
        // onDeviceFound calls this before the new device's setup is checked.
        if (settingsManager.isDmsChangeFlag())
        {
            settingsManager.clearSettings();
            networkManager.clearScheduleData();
            ScheduleManager.getInstance().reset();
        }
    }
    
    @Override
    public void onDeviceFound()
    {
        Logger.d(TAG, "onDeviceFound: ");
        
        // Swaps the device selection view for the loading view before the new device is examined.
        view.removeDeviceSelection();
        view.showFirstTimeLoading();
        
        checkDeviceChanged();
        
        checkCurrentDeviceSetup();
        
        checkDeviceWakeOnLanSupport();
    }
    
    @Override
    public void onUdpSupportChanged()
    {
        // Channel settings and views are reset, and then the whole init() path runs again.
        settingsManager.resetChannelSettings();
        this.view.clearAllViews();
        
        init();
    }
    
    /**
     * Queries the current device for WOL support and saves it, if the settings say a check is needed
     */
    private void checkDeviceWakeOnLanSupport()
    {
        Logger.d(TAG, "checkDeviceWakeOnLanSupport: ");
        
        // Runs only when the settings ask for a check. A failed query (non-null status) saves
        // nothing.
        if (settingsManager.shouldCheckWolSupport())
        {
            VBoxConnect.getDeviceManager().queryWakeOnLanSupport((status, support) -> {
                if (status == null)
                {
                    settingsManager.saveWakeOnLanDeviceInfo(support);
                }
            });
        }
    }
    
    @Override
    public void onChannelsReady()
    {
        Logger.d(TAG, "onChannelsReady: ");
        // Completes the first-time loading path that onDeviceConfigured began when the channels
        // were not yet synced.
        showLiveTv();
    }
    
    @Override
    public void onPlayerChanged()
    {
        this.view.restartLiveTv();
    }
    
    @Override
    public void requestShowDeviceSelection()
    {
        view.stopLiveTv();
        view.showDeviceSelection();
    }
    
    @Override
    public void userChoseConfigureDeviceWithQuickSetup()
    {
        // On success, builds a VBoxDeviceSetup from the current device and its board info and
        // hands it to the quick setup screen. On a network error, it only logs.
        VBoxConnect.getDeviceManager().queryBoardInfo((status, boardInfo) -> {
            
            if (status == null)
            {
                VBoxDevice currentDvice = VBoxConnect.getDeviceManager().getCurrentDevice();
                VBoxDeviceSetup currentDeviceSetup = new VBoxDeviceSetup(currentDvice, boardInfo);
                view.launchVBoxQuickSetup(currentDeviceSetup);
            }
            else if (status.isNetworkError())
            {
                Logger.d(TAG, "userChoseConfigureDeviceWithQuickSetup, error: " + status);
            }
        });
    }
    
    @Override
    public void tuneChannel(String channelId)
    {
        view.changeChannel(channelId);
    }
    
    @Override
    public void onVBoxDeviceConfigError()
    {
        // Sends a configuration error down the same not-configured path as a device with no
        // channels.
        view.hideLoading();
        onDeviceNotConfigured();
    }
    
    @Override
    public void userChoseTryWakeUpDeviceOption(boolean existingDeviceYes)
    {
        if (existingDeviceYes)
        {
            startWakeOnLanTask();
        }
        else
        {
            view.showDeviceUnableToConnectDialog();
        }
    }
    
    @Override
    public void userChoseUseWebQuickSetup(boolean useWebQuickSetup)
    {
        if (useWebQuickSetup)
        {
            view.showWebQuickSetup();
        }
        else
        {
            // open device selection again
            view.showDeviceSelection();
        }
    }
    
    private void startWakeOnLanTask()
    {
        // When the packet result arrives, a success re-runs checkCurrentDeviceSetup, so a woken
        // device goes back through the normal setup check. A failure shows the unable-to-connect
        // dialog.
        wakeOnLanTask = new WakeOnLanTask(new WakeOnLanTask.Callback()
        {
            @Override
            public void onWolPacketSent(boolean connectionSuccess)
            {
                if (view == null)
                    return;
                
                view.hideLoading();
                
                if (connectionSuccess)
                {
                    checkCurrentDeviceSetup();
                }
                else
                {
                    view.showDeviceUnableToConnectDialog();
                }
            }
            
            @Override
            public void onProgressUpdate(int remainingSeconds)
            {
                if (view == null)
                    return;
                
                // Counts such as 3, 2 and 1 update the progress display, and 0 hides the loading
                // view.
                if (remainingSeconds == 0)
                {
                    view.hideLoading();
                }
                else
                {
                    view.showWakeOnLanProgress(remainingSeconds);
                }
            }
        });
        
        // The wake-on-LAN target is the MAC address stored in settings, for example by
        // saveWakeOnLanDeviceInfo.
        wakeOnLanTask.execute(settingsManager.getWakeOnLanDeviceMacAddress());
    }
    
    @Override
    public void userInitiatedQuickSetup()
    {
        view.showQuickSetupConfirmationDialog();
    }
    
    @Override
    public void userChoseSetRecordingPath()
    {
        view.stopLiveTv();
        VBoxDevice currentDevice = VBoxConnect.getDeviceManager().getCurrentDevice();
        view.showRecordingPathSetting(currentDevice);
    }
    
    @Override
    public void onQuickSetupResult(VBoxDeviceSetup result)
    {
        // A wake-on-LAN config from quick setup is stored when present. A null result skips this
        // step but still re-initializes.
        if (result != null && result.getWakeOnLanConfig() != null)
        {
            settingsManager.saveWakeOnLanDeviceInfo(result.getWakeOnLanConfig());
        }
        
        // Clears the views and channel settings, then re-runs init() so the newly configured
        // device goes through the setup check.
        view.clearAllViews();
        settingsManager.resetChannelSettings();
        
        init();
    }
    
    @Override
    public void onQuickSetupCanceled()
    {
        // Unlike onQuickSetupResult, a cancel keeps the channel settings and only clears the views
        // before running init() again.
        view.clearAllViews();
        init();
    }
    
    @Override
    public void onEpgScanComplete()
    {
        networkManager.syncEpg();
    }
    
    @Override
    public void userChoseUpdateApp()
    {
        view.launchApplicationUpdate();
    }
    
    @Override
    public void userDeclinedPreInitRequiredUpdate()
    {
        // Declining a required update closes the app, so init() never runs.
        view.exitApplication();
    }
    
    @Override
    public void userDeclinedPreInitRecommendedUpdate()
    {
        // Resumes the init() that checkPreInitVersionUpdate held back while the recommended-update
        // dialog was showing.
        init();
    }
    
    @Override
    public void userDeclinedPostInitUpdate(String updateVersion, boolean doNotShowUpdateForVersion)
    {
        // Without the flag, nothing is stored, and the same version can prompt again on the next
        // post-init check.
        if (doNotShowUpdateForVersion)
        {
            settingsManager.setDoNotShowUpdateForVersion(updateVersion);
        }
    }
    
    @Override
    public void destroy()
    {
        // Asynchronous callbacks that check the view for null will return early after this call.
        this.view = null;
        
        this.settingsManager = null;
        this.networkManager = null;
        
        this.wakeOnLanTask = null;
    }
}
