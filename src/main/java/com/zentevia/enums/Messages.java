package com.zentevia.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * String constants used as message action names and extra keys. Most values carry a vbox. prefix,
 * but RECEIVER_ACTION is the bare word action.
 */
public final class Messages {
    public static final String RECEIVER_ACTION = "action";
    public static final String RECEIVER_PROGRAM_REMINDER = "vbox.program_reminder";
    public static final String RECEIVER_SHOW_PROGRAM_MENU = "vbox.program_menu";
    public static final String RECEIVER_ON_DEVICE_FOUND = "vbox.upnp_ready";
    public static final String RECEIVER_CHANNELS_READY = "vbox.channel_ready";
    public static final String RECEIVER_PROGRAMS_READY = "vbox.programs_ready";
    public static final String RECEIVER_CHANGE_CHANNEL = "vbox.change_channel";
    /**
     * Values mix lowercase and uppercase suffixes, and string equality is case-sensitive, so a
     * literal written elsewhere must match exactly.
     */
    public static final String RECEIVER_CHANGE_CHANNEL_LIST_ORDER = "vbox.CHANGE_CHANNEL_LIST_ORDER";
    /**
     * The value is channels_update even though the constant name says player, and matching by
     * value sees only this string.
     */
    public static final String RECEIVER_PLAYER_CHANGED = "vbox.channels_update";
    public static final String RECEIVER_EXIT = "vbox.exit";
    public static final String EXTRA_CHANNEL = "vbox.extra.channel";
    public static final String EXTRA_PROGRAM = "vbox.extra.program";
    public static final String RECEIVER_NOTIFY = "vbox.notify";
    public static final String RECEIVER_SYNC_WITH_DEVICE = "vbox.RECEIVER_SYNC_WITH_DEVICE";
    public static final String RECEIVER_SHOW_DEVICE_LIST = "vbox.SHOW_DEVICE_LIST";
    public static final String RECEIVER_DEVICE_CONFIG_ERROR = "vbox.DEVICE_CONFIG_ERROR";
    public static final String RECEIVER_QUICK_SETUP_WEB_FINISHED = "vbox.QUICK_SETUP_FINISHED";
    public static final String RECEIVER_SETTING_SET_RECORDING_PATH = "vbox.SETTING_SET_RECORDING_PATH";
    public static final String RECEIVER_USER_INITIATED_QUICK_SETUP = "vbox.USER_INITIATED_QUICK_SETUP";
    public static final String RECEIVER_UDP_SUPPORT_CHANGED = "vbox.udp_support_changed";

    /**
     * SOURCE retention means the compiler drops this annotation, so it is absent from class files
     * and reflection. It declares no elements and serves only as a marker in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VBoxMessage {
    }
}
