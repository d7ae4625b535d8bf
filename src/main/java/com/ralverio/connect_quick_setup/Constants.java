/*
 * Intent action and extra name strings for the quick-setup package, plus two recording-media
 * choice labels. The private constructor throws, so the class is never instantiated and only its
 * static fields are used.
 */
package com.ralverio.connect_quick_setup;

public class Constants {

    //vbox setup event
    static final String NOTIFY_SETUP_EVENT = "com.ralverio.intent.NOTIFY_SETUP_EVENT";
    static final String NOTIFY_SETUP_EVENT_EXTRA = "com.ralverio.intent.NOTIFY_SETUP_EVENT_EXTRA";

    static final String EXTRA_DEVICE = "com.ralverio.EXTRA_DEVICE";
    static final String EXTRA_SETTING = "com.ralverio.EXTRA_SETTING";

    static final String EXTRA_DEVICE_SETUP = "com.ralverio.EXTRA_DEVICE_SETUP";

    /**
     * Public, unlike the package-private keys, so code outside this package can compare against
     * these labels.
     */
    public final static String MEDIA_USE_CURRENT = "Use Current";
    public final static String MEDIA_SET_LATER = "Set Later";

    static final String ACTION_EVENT_RECORDING_MEDIA_CHANGE = "com.ralverio.intent.action.NOTIFY_RECORDING_MEDIA_CHANGE";
    static final String ACTION_EVENT_SCAN_COMPLETE = "com.ralverio.intent.action.NOTIFY_SCAN_COMPLETE";

    private Constants() {
        // prevents instantiation
        throw new IllegalAccessError("Utility class");
    }
}
