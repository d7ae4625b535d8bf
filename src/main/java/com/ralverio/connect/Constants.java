/*
 * Holds shared string and number constants for device detection, the supported setup version,
 * related package names and the wakeup intent extra; the private constructor throws, so even
 * reflective instantiation fails.
 */
package com.ralverio.connect;

public class Constants {

    private Constants() {
        throw new IllegalAccessError("Utility class");
    }

    static final String PREFERENCE_VBOX = "VBOX_CONNECT_PREFERENCES";
    static final String HISILICON_DEVICE_PREFIX = "Hisilicon";
    static final String VBOX_DEVICE_PREFIX = "VBox";
    static final String VBOX_SETUP_SUPPORTED_VERSION = "2.58";
    public static final String PACKAGE_RALVERIO = "ralverio";
    public static final String VBOX_LIVE_TV_PACKAGE = "com.quanoto";
    public static final String VBOX_TV_SOURCE_PACKAGE = "com.ralverio.android.tvinput";

    public static final String INTENT_EXTRA = "com.ralverio.android.INTENT_EXTRA";
    public static final int EXTRA_WAKEUP_FLAG = 1002;

}
