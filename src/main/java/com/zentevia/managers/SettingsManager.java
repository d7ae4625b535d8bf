/*
 * Holds app-wide settings: an in-memory UserSettings object, a few runtime flags, and wrappers
 * that read and write single keys through SharedPrefrencesHelper. The constructor registers a
 * local broadcast receiver for the "settings" action. Each broadcast with a non-zero "time" extra
 * updates the cached device time and is passed to every registered time callback. clearSettings
 * chains the channel, Wake-On-LAN, user-setting and program resets. destroy undoes the
 * constructor's registration and drops all callbacks.
 */
package com.zentevia.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentevia.VBoxApp;
import com.zentevia.enums.SettingsEnum;
import com.zentevia.interfaces.VBoxTimeUpdates;
import com.zentevia.objects.UserSettings;
import com.zentevia.objects.VBoxTimeListener;
import com.zentevia.utils.Logger;
import com.zentevia.utils.SharedPrefrencesHelper;
import com.zentevia.utils.Utilities;
import com.zentevia.utils.UtilsFormat;
import com.ralverio.connect.model.Setup;
import com.ralverio.connect.model.TunersBoardConfiguration;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect.model.WakeOnLanSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SettingsManager {

    /**
     * Action name the receiver is registered for; broadcasts must use it to reach mReceiver.
     */
    public static final String SETTINGS_RECEIVER = "settings";
    /**
     * Intent extra holding the device time as a long; the receiver ignores a value of 0.
     */
    public static final String RECEIVE_TIME_UPDATE = "time";
    private static final String TAG = SettingsManager.class.getName();
    private UserSettings userSettings;
    /**
     * Observers called in insertion order from onReceive each time a non-zero time arrives.
     */
    private List<VBoxTimeUpdates> callbacks;
    /**
     * Last device time taken from a broadcast; stays 0 until the first non-zero update.
     */
    private long vboxCurrentTime;
    private boolean isFirstTime;
    /**
     * Set by callers through setDmsChangeFlag and set back to false only by clearSettings.
     */
    private boolean flagDmsChanged = false;
    private boolean isTouchDevice;
    private boolean hasExternalMedia = false;
    private final String appVersion;

    public SettingsManager(Context context) {
        userSettings = new UserSettings();
        callbacks = new ArrayList<>();
        // mReceiver is assigned by a field initializer, which runs before this constructor body,
        // so it is already set here even though it is declared further down. The registration
        // stays active until destroy.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(mReceiver, new IntentFilter(SETTINGS_RECEIVER));
        appVersion = Utilities.getAppVersion(context);
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /**
     * Only the tuner board configuration is read. An ATSC board turns closed captions on. Any
     * other board, or a missing configuration, leaves userSettings unchanged rather than turning
     * captions off.
     */
    public void initWithDeviceSetup(Setup settings) {
        TunersBoardConfiguration configuration = settings.getBoardConfiguration();
        if (configuration != null) {
            if (configuration.isCurrentATSC()) {
                // Force closed captions on ATSC devices
                userSettings.setClosedCaptionEnabled(true);
            }
        }
    }

    // Check for difference of DMS settings
    public boolean isDmsChangeFlag() {
        return flagDmsChanged;
    }

    public void setDmsChangeFlag(boolean flag) {
        flagDmsChanged = flag;
    }

    public boolean isExternalMediaAvailable() {
        return hasExternalMedia;
    }

    public void setExternalMediaAvailable(boolean isAvailable) {
        hasExternalMedia = isAvailable;
    }

    /**
     * Returns the value last written by the receiver, or 0 before any time broadcast.
     */
    public synchronized long getVBoxTime() {
        return vboxCurrentTime;
    }

    /**
     * Duplicates are allowed: adding the same observer twice makes it called twice per update, and
     * ArrayList.remove in the unregister method drops only the first occurrence.
     */
    public void registerForTimeUpdates(VBoxTimeListener observer) {
        callbacks.add(observer);
    }

    public void unregisterFormTimeUpdates(VBoxTimeUpdates observer) {
        callbacks.remove(observer);
    }

    public boolean isFirstTime() {
        // Defaults to true when the key is missing. The first call then stores false, so every
        // later call returns false until the preferences are cleared.
        isFirstTime = SharedPrefrencesHelper.getBoolean(SettingsEnum.APP_FIRST_TIME_RUN.name, true);
        if (isFirstTime) {
            SharedPrefrencesHelper.putBoolean(SettingsEnum.APP_FIRST_TIME_RUN.name, false);
        }
        return isFirstTime;
    }

    public String getLastDMRudn() {
        return SharedPrefrencesHelper.getString(SettingsEnum.KEY_DMR_UDN.name);
    }

    public void saveNumberOfChannels(int number) {
        SharedPrefrencesHelper.putInt(SettingsEnum.KEY_CHANNEL_COUNT.name, number);
    }

    public int getNumberOfChannels() {
        return SharedPrefrencesHelper.getInt(SettingsEnum.KEY_CHANNEL_COUNT.name);
    }

    // Last downloaded channels cache db version
    public int getLastDeviceChannelsDatabaseVersion() {
        // -1 means no version is stored, for example after resetChannelSettings removed the key.
        return SharedPrefrencesHelper.getInt(SettingsEnum.KEY_VBOX_DB_CHANNELS_VER.name, -1);
    }

    // Last downloaded programs cache db version
    public int getLastDeviceProgramsDatabaseVersion() {
        return SharedPrefrencesHelper.getInt(SettingsEnum.KEY_VBOX_DB_PROGRAMS_VER.name, -1);
    }

    public int getLastChannelIndex() {
        // Defaults to 1 when no previous channel is stored, which is also the case after
        // resetChannelSettings.
        return SharedPrefrencesHelper.getInt(SettingsEnum.KEY_CHANNEL_PREVIOUS.name, 1);
    }

    public void setLastChannelIndex(int channelIndex) {
        SharedPrefrencesHelper.putInt(SettingsEnum.KEY_CHANNEL_PREVIOUS.name, channelIndex);
    }

    public void setIsTouchDevice() {
        isTouchDevice = true;
    }

    public boolean isTouchDevice() {
        return isTouchDevice;
    }


    public void clearSettings() {
        // Order of steps: channel cache and channel keys, then Wake-On-LAN keys, then the
        // in-memory user settings, then ProgramManager, and finally the DMS flag.
        resetChannelSettings();
        clearWakeOnLanSettings();
        userSettings.resetUserSettings();
        ProgramManager.getInstance().reset();
        flagDmsChanged = false;
    }

    /**
     * Clears all Wake On Lan setting from shared preferances
     */
    private void clearWakeOnLanSettings() {
        SharedPrefrencesHelper.clearDataFromKey(SettingsEnum.KEY_WOL_SUPPORT.name);
        SharedPrefrencesHelper.clearDataFromKey(SettingsEnum.KEY_WOL_DEVICE_MAC_ADDRESS.name);
    }

    /**
     * Clears all saved channels and TV cache from DB and cleared all saved channel data
     */
    public void resetChannelSettings() {
        // Empties the XML TV rows in the current database before the keys are cleared. Afterwards
        // both version getters return -1 and getLastChannelIndex returns 1.
        VBoxApp.getDBManager().removeAllXmlTvRowsFromCurrentDB();
        SharedPrefrencesHelper.clearDataFromKey(SettingsEnum.KEY_CHANNEL_PREVIOUS.name);
        SharedPrefrencesHelper.clearDataFromKey(SettingsEnum.KEY_CHANNEL_COUNT.name);
        SharedPrefrencesHelper.clearDataFromKey(SettingsEnum.KEY_VBOX_DB_CHANNELS_VER.name); // Last downloaded channels cache db version
        SharedPrefrencesHelper.clearDataFromKey(SettingsEnum.KEY_VBOX_DB_PROGRAMS_VER.name); // Last downloaded programs cache db version
    }

    public int getTimeoutInMillis() {
        // Multiplies the user setting by 1000; for example, a stored timeout of 5 gives 5000.
        return userSettings.getDisplayTimeout() * 1000;
    }

    // Detect whether this device is a AndroidTV/ConnectedTV (A.K.A Android LeanBack)
    public boolean isAndroidTV() {
        // Asks the application context's PackageManager for the leanback feature.
        return VBoxApp.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    // Remembers the device IP in the list of UDP-enabled devices; returns true if it was not there yet
    public boolean checkEnableUdpFromDeviceSelection(VBoxDevice device) {
        String ip = device.getIp();
        // The stored value is one comma-separated string of IPs, and "" when nothing is stored
        // yet.
        String udpEnabledDevices = SharedPrefrencesHelper.getString(SettingsEnum.KEY_ENABLE_DEVICE_UDP_SUPPORT.name, "");
        // If we already have udp settings in shardpref, do nothing
        if (!Arrays.asList(udpEnabledDevices.split(",")).contains(ip)) {
            // Trace: stored "" splits to [""], so IP A is not found and the value becomes "A". A
            // later IP B gives "A,B". Calling again with A finds it and returns false without
            // writing.
            udpEnabledDevices = udpEnabledDevices.concat(udpEnabledDevices.isEmpty() ? ip : "," + ip);
            SharedPrefrencesHelper.putString(SettingsEnum.KEY_ENABLE_DEVICE_UDP_SUPPORT.name, udpEnabledDevices);
            return true;
        }
        return false;
    }

    /**
     * Return true if KEY_WOL_SUPPORT key is not exists
     **/
    public boolean shouldCheckWolSupport() {
        // True until saveWakeOnLanDeviceInfo writes the key, and true again after
        // clearWakeOnLanSettings removes it.
        return !SharedPrefrencesHelper.doesKeyExists(SettingsEnum.KEY_WOL_SUPPORT.name);
    }

    public void saveWakeOnLanDeviceInfo(WakeOnLanSupport wakeOnLanSupport) {
        SharedPrefrencesHelper.putBoolean(SettingsEnum.KEY_WOL_SUPPORT.name, wakeOnLanSupport.isSupported());
        SharedPrefrencesHelper.putString(SettingsEnum.KEY_WOL_DEVICE_MAC_ADDRESS.name, wakeOnLanSupport.wolMacAddress);
    }

    public boolean isWakeOnLanSupported() {
        return SharedPrefrencesHelper.getBoolean(SettingsEnum.KEY_WOL_SUPPORT.name);
    }

    public String getWakeOnLanDeviceMacAddress() {
        return SharedPrefrencesHelper.getString(SettingsEnum.KEY_WOL_DEVICE_MAC_ADDRESS.name);
    }

    public void saveChannelTranscodingProfile(String profile) {
        // The key is built from the index of the channel that is current at call time, so index 7
        // gives "KEY_TRANSCODING_FOR_CHANNEL_7". Save and get only match while the same channel is
        // current.
        String key = String.format("KEY_TRANSCODING_FOR_CHANNEL_%d", ChannelManager.getInstance().getCurrentChannel().getChanIndex());
        SharedPrefrencesHelper.putString(key, profile);
        Logger.d(TAG, "saveChannelTranscodingProfile, key: " + key + " = " + profile);
    }

    public String getChannelTranscodingProfile() {
        String key = String.format("KEY_TRANSCODING_FOR_CHANNEL_%d", ChannelManager.getInstance().getCurrentChannel().getChanIndex());
        // Returns "" when no profile has been saved for this channel.
        String profile = SharedPrefrencesHelper.getString(key, "");
        Logger.d(TAG, "getChannelTranscodingProfile, key: " + key + " = " + profile);
        return profile;
    }

    /**
     * This method will retun the last manual address that was saved
     */
    public String getLastSavedManualAddress() {
        return SharedPrefrencesHelper.getString("KEY_LAST_MANUAL_ADDRESS");
    }

    /**
     * Save last manual address for next launch
     *
     * @param manualAddress last manual address
     */
    public void saveManualAddress(String manualAddress) {
        SharedPrefrencesHelper.putString("KEY_LAST_MANUAL_ADDRESS", manualAddress);
    }

    public boolean isLanguageSupported(String language) {
        // Compares only the language part of each Locale, so "en" and "en-US"-style region
        // suffixes are not involved. Both sides are built through Locale, so their codes are
        // normalized the same way before the comparison.
        Locale currentLocale = new Locale(language);

        Locale supportedLocale = new Locale("he");
        boolean isHebrewSupported = currentLocale.getLanguage().equals(supportedLocale.getLanguage());

        supportedLocale = Locale.ENGLISH;
        boolean isEnglishSupported = currentLocale.getLanguage().equals(supportedLocale.getLanguage());

        supportedLocale = Locale.FRENCH;
        boolean isFrenchSupported = currentLocale.getLanguage().equals(supportedLocale.getLanguage());

        return isHebrewSupported || isEnglishSupported || isFrenchSupported;
    }

    /**
     * Runs the same three checks in the same order and stops at the first match. A language
     * outside Hebrew, English and French leaves the current default language unchanged.
     */
    public void setSupportedLanguage(String language) {
        Locale currentLocale = new Locale(language);

        Locale supportedLocale = new Locale("he");
        boolean isHebrewSupported = currentLocale.getLanguage().equals(supportedLocale.getLanguage());
        if (isHebrewSupported) {
            userSettings.setDefaultLanguage(SettingsEnum.LANG_HEBREW.value);
            return;
        }

        supportedLocale = Locale.ENGLISH;
        boolean isEnglishSupported = currentLocale.getLanguage().equals(supportedLocale.getLanguage());
        if (isEnglishSupported) {
            userSettings.setDefaultLanguage(SettingsEnum.LANG_ENGLISH.value);
            return;
        }

        supportedLocale = Locale.FRENCH;
        boolean isFrenchSupported = currentLocale.getLanguage().equals(supportedLocale.getLanguage());
        if (isFrenchSupported) {
            userSettings.setDefaultLanguage(SettingsEnum.LANG_FRENCH.value);
            return;
        }
    }

    public void setDoNotShowUpdateForVersion(String version) {
        // Only one skipped version is kept; each call overwrites the previous one.
        SharedPrefrencesHelper.putString("KEY_DO_NOT_SHOW_UPDATE_VERSION", version);
    }

    public boolean shouldShowUpdateDialogForVersion(String version) {
        String versionToBeSkipped = SharedPrefrencesHelper.getString("KEY_DO_NOT_SHOW_UPDATE_VERSION");
        // After skipping version X, X returns false and any other string returns true. This also
        // returns true when nothing is stored.
        return !version.equals(versionToBeSkipped);
    }

    public void setMuteEnabled(boolean enabled) {
        SharedPrefrencesHelper.putBoolean("KEY_MUTE_ENABLED", enabled);
    }

    public boolean isMuteEnabled() {
        return SharedPrefrencesHelper.getBoolean("KEY_MUTE_ENABLED", false);
    }

    public void destroy() {
        // Undoes the constructor's registration. After this call no more time updates reach the
        // cached time or the callbacks.
        LocalBroadcastManager.getInstance(VBoxApp.getContext()).unregisterReceiver(mReceiver);
        callbacks.clear();
    }

    // Broadcast receiver to catch live global events
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getLongExtra defaults to 0, so a missing extra and an explicit 0 are both ignored
            // and never overwrite the cached time.
            if (intent.getLongExtra(RECEIVE_TIME_UPDATE, 0) != 0) {
                vboxCurrentTime = intent.getLongExtra(RECEIVE_TIME_UPDATE, 0);
                Logger.i(TAG, "Time updated: " + UtilsFormat.toProgramTime(vboxCurrentTime));
                // Each callback is called in turn with the new value, inside this receiver call.
                if (callbacks != null && callbacks.size() > 0){
                    for (VBoxTimeUpdates callback: callbacks) {
                        callback.onVBoxTimeUpdated(vboxCurrentTime);
                    }
                }
            }
        }

    };

    public String getAppVersion() {
        // Read once in the constructor and not refreshed afterwards.
        return appVersion;
    }
}
