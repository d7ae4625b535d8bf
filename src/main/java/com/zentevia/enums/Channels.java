/*
 * Pairs each channel label or icon path with an int. Most ids are 0, so getID only separates
 * CHANNEL_FAV (1) from the rest, matching VBoxDB's chan_fav column default.
 */
package com.zentevia.enums;

public enum Channels {
    CHANNEL_TYPE_TV(0, "TV"),
    CHANNEL_TYPE_RADIO(0, "Radio"),
    CHANNEL_NO_FAV(0, "not favorite"),
    CHANNEL_FAV(1, "favorite"),
    CHANNEL_INDEX_FIRST(0, "FirstChannel"),
    CHANNEL_INDEX_LAST(0, "LastChannel"),
    CHANNEL_ICON_TV(0, "/images/tv_icon.jpg"),
    CHANNEL_ENCRYPTED(0, "Encrypted"),
    CHANNEL_ICON_RADIO(0, "/images/radio_icon.jpg");
    public final static int CHANNEL_LIST_PHONE_ROW_COUNT = 7;
    public final static int CHANNEL_LIST_TV_ROW_COUNT = 8;
    public final int id;
    public final String value;

    Channels(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getID() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
