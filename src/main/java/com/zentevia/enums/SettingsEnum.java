/*
 * Each constant pairs a key string with an int returned by value(). Most of these ints are 0, and
 * their meaning varies from one constant to another. Further keys that are not constants are plain
 * static strings below, including a format pattern that yields one key per integer.
 */
package com.zentevia.enums;

public enum SettingsEnum {
    APP_FIRST_TIME_RUN(0, "firstTime"),
    KEY_VBOX_DB_CHANNELS_VER(-1, "channelsDataBaseVersion"),
    KEY_VBOX_DB_PROGRAMS_VER(-1, "programsDataBaseVersion"),
    FILE_SHARED_PREFS(0, "vboxPrefs"),
    LANG_ENGLISH(0, "en"),
    LANG_HEBREW(1, "he"),
    LANG_FRENCH(2, "fr"),
    LANG_SPANISH(3, "es"),
    KEY_DMS_BASE_URL(0, "baseUrl"),
    KEY_DMS_NAME(0, "dmsName"),
    KEY_DMS_SERIAL(0, "dmsSerialNumber"),
    KEY_DMS_UDN(0, "dmsUdn"),
    KEY_DMS_IP(0, "dmsIP"),
    KEY_EXTERNAL_IP(0, "externalIP"),
    KEY_DMS_MODEL(0, "dmsModel"),
    KEY_DMR_BASE_URL(0, "dmrBaseUrl"),
    KEY_DMR_NAME(0, "dmrName"),
    KEY_DMR_SERIAL(0, "dmrSerialNumber"),
    KEY_DMR_UDN(0, "dmrUdn"),
    KEY_DMR_IP(0, "dmrIP"),
    KEY_BOARD_INFO(0, "boardInfo"),
    KEY_CHANNEL_COUNT(0, "channelCount"),
    KEY_CHANNEL_CURRENT(0, "currentChannel"),
    KEY_CHANNEL_PREVIOUS(0, "previousChannel"),
    KEY_USER_LANGUAGE(0, "defaultLang"),
    KEY_USER_PLAYER(0, "defaultPlayer"),
    KEY_USER_DMR(0, "defaultDMR"),
    KEY_USER_PARENT_CODE(0, "parentCode"),
    KEY_USER_AGE_LIMIT(0, "ageLimit"),
    KEY_USER_DISPLAY_TIMEOUT(5, "displayTimeout"),
    KEY_USER_TIME_SHIFT_BUFFER(5, "timeShift"),
    KEY_HW_ACCELERATION(-1, "hwAcceleration"),
    KEY_USER_CHANNEL_ORDER(1, "channelOrder"),
    KEY_USER_CONNECT_MODE(0, "connectMode"),
    KEY_USER_GUIDE_DURATION(0, "guideDuration"),
    KEY_USER_TRANSCODE_HOME(0, "transHome"),
    KEY_USER_TRANSCODE_OUT_HOME(720, "transOutHome"),
    KEY_USER_UDP_SUPPORT(0, "udpSupport"),
    KEY_ENABLE_DEVICE_UDP_SUPPORT(0, "enableDeviceUdpSupport"),
    KEY_WOL_SUPPORT(0, "wolSupport"),
    KEY_WOL_DEVICE_MAC_ADDRESS(0, "wolDeviceMacAddress"),
    KEY_CLOSED_CAPTION_SUPPORT(0, "closedCaptionSupport"),
    KEY_USER_UP_DOWN_CHANNEL_CHANGE_ENABLED(0, "upDownChannelChangeEnabled"),
    KEY_FIRST_LOAD(-1, "firstLoad");


    /**
     * Has one %d, so String.format(KEY_TRANSCODING_FOR_CHANNEL, 12) gives
     * KEY_TRANSCODING_FOR_CHANNEL_12.
     */
    public final static String KEY_TRANSCODING_FOR_CHANNEL = "KEY_TRANSCODING_FOR_CHANNEL_%d";
    public final static String KEY_MUTE_ENABLED = "KEY_MUTE_ENABLED";
    public final static String KEY_DO_NOT_SHOW_UPDATE_VERSION = "KEY_DO_NOT_SHOW_UPDATE_VERSION";
    public final static String KEY_LAST_MANUAL_ADDRESS = "KEY_LAST_MANUAL_ADDRESS";
    /**
     * The two stored states of the UDP support setting, 0 for off and 1 for on.
     */
    public static final int UDP_SUPPORT_OFF = 0;
    public static final int UDP_SUPPORT_ON = 1;

    /**
     * Returns the declared field, not Enum.name(): LANG_HEBREW.getName() is "he", while
     * LANG_HEBREW.name() is "LANG_HEBREW".
     */
    public String getName() {
        return name;
    }

    public int value() { return value; }

    public final String name;
    public final int value;

    /**
     * Takes the int before the string, so KEY_USER_TRANSCODE_OUT_HOME(720, "transOutHome") sets
     * value to 720 and name to transOutHome.
     */
    SettingsEnum(int value, String name) {
        this.name = name;
        this.value = value;
    }
}
