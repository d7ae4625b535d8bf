/*
 * Keeps the user's app preferences in memory and writes each change to shared preferences. The
 * constructor calls loadSettings, which fills every field from its stored key, passing a fallback
 * from the settings enum, the device type or a local constant. Each setter updates its field and
 * stores the same key at once. Most getters just return the cached field, but isUdpSupportEnabled
 * asks the current connected device instead. resetUserSettings removes the stored keys through
 * clearDataFromKey and then reloads every field.
 */
package com.zentevia.objects;

import androidx.annotation.IntDef;

import com.zentevia.enums.SettingsEnum;
import com.zentevia.enums.Values;
import com.zentevia.utils.DeviceInfo;
import com.zentevia.utils.SharedPrefrencesHelper;
import com.ralverio.connect.VBoxConnect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import static com.zentevia.enums.SettingsEnum.*;
import static com.zentevia.enums.Values.VALUE_EMPTY_STRING;

public class UserSettings {

    /**
     * Tri-state stored form of on/off settings. -1 means nothing stored yet, which lets loadPlayer
     * tell a hardware acceleration choice that was never made from an explicit off (0).
     */
    private static final int SETTING_UNSET = -1;
    private static final int SETTING_ENABLED = 1;
    private static final int SETTING_DISABLED = 0;

    /**
     * Guide duration fallbacks chosen by getDefaultGuideDuration: 7 on an Android TV device and 3
     * on any other device.
     */
    private static final int DEFAULT_TV_GUIDE_DURATION = 7;
    private static final int DEFAULT_MOBILE_GUIDE_DURATION = 3;
    private int defaultLanguage;
    private int defaultPlayer;
    private int hwAccelerationSupport;
    private String defaultDMR;
    private String parentalCode;
    private int ageLimit;
    private int displayTimeout;
    private int timeShiftBuffer;
    private int showDeviceSelection;
    private int channelOrder;
    private int guideDuration;
    private boolean closedCaptionEnabled;
    private boolean upDownChannelChangeEnabled;

    private String transcoderInHome;
    private String transcoderOutHome;
    private int udpSupport;



    /**
     * Lint-only constraint on ints used as a player, with source retention. Nothing checks it at
     * run time, so setDefaultPlayer still stores any int it is given.
     */
    @IntDef({
            PLAYER_INTERNAL,
            PLAYER_NATIVE,
            PLAYER_EXOPLAYER
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Player { }

    public static final int PLAYER_INTERNAL = 0;
    public static final int PLAYER_NATIVE = 1;
    public static final int PLAYER_EXOPLAYER = 2;


    /**
     * Same lint-only check for channel order values. ORDER_INDEX is 1 and ORDER_LCN is 2.
     */
    @IntDef({
            ORDER_INDEX,
            ORDER_LCN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelOrder { }

    public static final int ORDER_INDEX = 1;
    public static final int ORDER_LCN = 2;

    /**
     * Reads storage synchronously, so each instance reflects what was stored when it was built.
     * Another instance will not see changes made through this one until it reloads.
     */
    public UserSettings() {
        loadSettings();
    }

    private void loadSettings() {
        defaultLanguage = SharedPrefrencesHelper.getInt(KEY_USER_LANGUAGE.getName(),
                SettingsEnum.LANG_ENGLISH.value());
        loadPlayer();
        defaultDMR = SharedPrefrencesHelper.getString(KEY_USER_DMR.getName());
        parentalCode = SharedPrefrencesHelper.getString(KEY_USER_PARENT_CODE.getName(),
                Values.VALUE_DEFAULT_PARENT_CODE.getString());
        ageLimit = SharedPrefrencesHelper.getInt(KEY_USER_AGE_LIMIT.getName(),
                KEY_USER_AGE_LIMIT.value());
        displayTimeout = SharedPrefrencesHelper.getInt(KEY_USER_DISPLAY_TIMEOUT.getName(),
                KEY_USER_DISPLAY_TIMEOUT.value());
        timeShiftBuffer = SharedPrefrencesHelper.getInt(KEY_USER_TIME_SHIFT_BUFFER.getName(),
                KEY_USER_TIME_SHIFT_BUFFER.value());
        // Channel order falls back to ORDER_LCN (2), so isChannelOrderByLcn is true when nothing
        // is stored.
        channelOrder = SharedPrefrencesHelper.getInt(KEY_USER_CHANNEL_ORDER.getName(), ORDER_LCN);
        showDeviceSelection = SharedPrefrencesHelper.getInt(KEY_USER_CONNECT_MODE.getName(),
                KEY_USER_CONNECT_MODE.value());
        transcoderInHome = SharedPrefrencesHelper.getString(KEY_USER_TRANSCODE_HOME.getName(),
                VALUE_EMPTY_STRING.getString());
        transcoderOutHome = SharedPrefrencesHelper.getString(KEY_USER_TRANSCODE_OUT_HOME.getName(),
                VALUE_EMPTY_STRING.getString());
        udpSupport = SharedPrefrencesHelper.getInt(KEY_USER_UDP_SUPPORT.getName(),
                KEY_USER_UDP_SUPPORT.value());
        closedCaptionEnabled = SharedPrefrencesHelper.getBoolean(KEY_CLOSED_CAPTION_SUPPORT.getName(),
                false);
        // The fallback depends on device type: 7 on Android TV and 3 on a phone.
        guideDuration = SharedPrefrencesHelper.getInt(KEY_USER_GUIDE_DURATION.getName(),
                getDefaultGuideDuration());
        upDownChannelChangeEnabled = SharedPrefrencesHelper.getBoolean(
                SettingsEnum.KEY_USER_UP_DOWN_CHANNEL_CHANGE_ENABLED.name, false);
    }

    /**
     * Resolves the player first because the hardware acceleration fallback depends on it. Example:
     * on a phone with nothing stored, the player falls back to PLAYER_INTERNAL (0) and
     * acceleration reads -1, so 1 is written back and acceleration is on. With PLAYER_EXOPLAYER
     * (2) or PLAYER_NATIVE (1) the value stays -1, and isHwAccelerationEnabled returns false until
     * it is set.
     */
    private void loadPlayer() {
        int deviceDefaultPlayer = getDeviceDefaultPlayer();
        defaultPlayer = SharedPrefrencesHelper.getInt(KEY_USER_PLAYER.getName(), deviceDefaultPlayer);
        hwAccelerationSupport = SharedPrefrencesHelper.getInt(KEY_HW_ACCELERATION.getName(),
                SETTING_UNSET);

        // Only the unset value is replaced, so an explicit 0 saved by setHwAcceleration(false)
        // survives later reloads.
        if(defaultPlayer == PLAYER_INTERNAL && hwAccelerationSupport == SETTING_UNSET) {
            SharedPrefrencesHelper.putInt(KEY_HW_ACCELERATION.getName(), SETTING_ENABLED);
            hwAccelerationSupport = SETTING_ENABLED;
        }
    }

    private int getDefaultGuideDuration() {
        return DeviceInfo.isAndroidTvDevice() ? DEFAULT_TV_GUIDE_DURATION : DEFAULT_MOBILE_GUIDE_DURATION;
    }

    /**
     * VBox hardware and Android TV both get PLAYER_EXOPLAYER (2). Every other device gets
     * PLAYER_INTERNAL (0).
     */
    private @Player int getDeviceDefaultPlayer() {
        if(DeviceInfo.isVBoxDevice() || DeviceInfo.isAndroidTvDevice()) {
            return PLAYER_EXOPLAYER;
        }
        return PLAYER_INTERNAL;
    }

    public int getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(int defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
        SharedPrefrencesHelper.putInt(KEY_USER_LANGUAGE.getName(), defaultLanguage);
    }

    /**
     *
     * @return internal player, native player or exoplayer value
     */
    public int getDefaultPlayer() {
        return defaultPlayer;
    }

    /**
     *
     * @param player internal, native or exoplayer value
     */
    public void setDefaultPlayer(@Player int player) {
        this.defaultPlayer = player;
        SharedPrefrencesHelper.putInt(KEY_USER_PLAYER.getName(), player);
    }

    /**
     * True only for 1. Both 0 and the unset -1 read as disabled.
     */
    public boolean isHwAccelerationEnabled() {
        return hwAccelerationSupport == SETTING_ENABLED;
    }

    public void setHwAcceleration(boolean hwAcceleration) {
        this.hwAccelerationSupport = hwAcceleration ? SETTING_ENABLED : SETTING_DISABLED;
        SharedPrefrencesHelper.putInt(KEY_HW_ACCELERATION.getName(), hwAccelerationSupport);
    }

    public String getDefaultDMR() {
        return defaultDMR;
    }

    public void setDefaultDMR(String defaultDMR) {
        this.defaultDMR = defaultDMR;
        SharedPrefrencesHelper.putString(KEY_USER_DMR.getName(), defaultDMR);
    }

    public String getParentalCode() {
        return parentalCode;
    }

    public void setParentalCode(String parentalCode) {
        this.parentalCode = parentalCode;
        SharedPrefrencesHelper.putString(KEY_USER_PARENT_CODE.getName(), parentalCode);
    }

    public int getAgeLimit() {
        return ageLimit;
    }

    public void setAgeLimit(int ageLimit) {
        this.ageLimit = ageLimit;
        SharedPrefrencesHelper.putInt(KEY_USER_AGE_LIMIT.getName(), ageLimit);
    }

    public int getDisplayTimeout() {
        return displayTimeout;
    }

    public void setDisplayTimeout(int displayTimeout) {
        this.displayTimeout = displayTimeout;
        SharedPrefrencesHelper.putInt(KEY_USER_DISPLAY_TIMEOUT.getName(), displayTimeout);
    }

    public int getTimeShiftBuffer() {
        return timeShiftBuffer;
    }

    public void setTimeShiftBuffer(int timeShiftBuffer) {
        this.timeShiftBuffer = timeShiftBuffer;
        SharedPrefrencesHelper.putInt(KEY_USER_TIME_SHIFT_BUFFER.getName(), timeShiftBuffer);
    }

    public int getChannelOrder() {
        return channelOrder;
    }

    public void setChannelOrder(@ChannelOrder int channelOrder) {
        this.channelOrder = channelOrder;
        SharedPrefrencesHelper.putInt(KEY_USER_CHANNEL_ORDER.getName(), channelOrder);
    }

    /**
     * Returns false for ORDER_INDEX and for any other stored int that is not 2.
     */
    public boolean isChannelOrderByLcn() {
        return (channelOrder == ORDER_LCN);
    }

    /**
     * Stored as 1 or 0 by setShowDeviceSelection. Only 1 counts as enabled, whatever int the
     * connect-mode fallback from the enum holds.
     */
    public boolean isShowDeviceSelectionEnabled() {
        return (showDeviceSelection == SETTING_ENABLED);
    }

    public void setShowDeviceSelection(boolean enabled) {
        this.showDeviceSelection = enabled ? SETTING_ENABLED : SETTING_DISABLED;
        SharedPrefrencesHelper.putInt(KEY_USER_CONNECT_MODE.getName(), showDeviceSelection);
    }

    public int getGuideDuration() {
        return guideDuration;
    }

    public void setGuideDuration(int guideDuration) {
        this.guideDuration = guideDuration;
        SharedPrefrencesHelper.putInt(KEY_USER_GUIDE_DURATION.getName(), guideDuration);
    }

    /**
     * Answers from the current device of the VBoxConnect device manager on each call, not from a
     * cached field, so the result follows whichever device is current.
     */
    public boolean isUdpSupportEnabled() {
        return VBoxConnect.getDeviceManager().getCurrentDevice().isUdpMode();
    }

    public String getHomeTranscoding() {
        return transcoderInHome;
    }

    public void setHomeTranscoding(String value) {
        this.transcoderInHome = value;
        SharedPrefrencesHelper.putString(KEY_USER_TRANSCODE_HOME.getName(), value);
    }

    public String getAwayTranscoding() {
        return transcoderOutHome;
    }

    public void setAwayTranscoding(String value) {
        this.transcoderOutHome = value;
        SharedPrefrencesHelper.putString(KEY_USER_TRANSCODE_OUT_HOME.getName(), value);
    }

    public boolean isClosedCaptionEnabled() {
        return closedCaptionEnabled;
    }

    public void setClosedCaptionEnabled(boolean enabled) {
        this.closedCaptionEnabled = enabled;
        SharedPrefrencesHelper.putBoolean(KEY_CLOSED_CAPTION_SUPPORT.getName(), closedCaptionEnabled);
    }

    public boolean isUpDownChannelChangeEnabled() {
        return upDownChannelChangeEnabled;
    }

    public void setUpDownChannelChangeEnabled(boolean upDownChannelChangeEnabled) {
        this.upDownChannelChangeEnabled = upDownChannelChangeEnabled;
        SharedPrefrencesHelper.putBoolean(KEY_USER_UP_DOWN_CHANNEL_CHANGE_ENABLED.name,
                upDownChannelChangeEnabled);
    }

    /**
     * Removes the sixteen stored keys. On a device whose default player is internal, the reload
     * below writes hardware acceleration back as 1.
     */
    public void resetUserSettings() {
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_LANGUAGE.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_PLAYER.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_HW_ACCELERATION.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_DMR.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_PARENT_CODE.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_AGE_LIMIT.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_DISPLAY_TIMEOUT.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_TIME_SHIFT_BUFFER.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_CHANNEL_ORDER.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_CONNECT_MODE.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_TRANSCODE_HOME.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_TRANSCODE_OUT_HOME.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_UDP_SUPPORT.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_CLOSED_CAPTION_SUPPORT.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_GUIDE_DURATION.getName());
        SharedPrefrencesHelper.clearDataFromKey(KEY_USER_UP_DOWN_CHANNEL_CHANGE_ENABLED.getName());

        // The reload must follow the clears. Without it, the cached fields would keep the old
        // values while storage no longer holds them.
        loadSettings();
    }
}
