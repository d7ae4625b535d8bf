/*
 * Reads and writes app settings through Android SharedPreferences, both single typed values and
 * grouped records: the current DMR device as five string keys, board info as Gson JSON, and a pair
 * of database versions. All methods except the public getSharedPreferences(Context) go through
 * VBoxApp.getPrefs(). Every write uses apply(), which updates the in-memory values at once and
 * saves to disk in the background. Typed getters fall back to the defaults in Values, to false, or
 * to an empty set.
 */
package com.zentevia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.zentevia.VBoxApp;
import com.zentevia.enums.SettingsEnum;
import com.zentevia.enums.Values;
import com.ralverio.connect.model.BoardInfo;
import com.ralverio.vbox_connect_upnp.devices.DMRDevice;

import java.util.Collections;
import java.util.Set;

public class SharedPrefrencesHelper {

    /**
     * Opens the file named by SettingsEnum.FILE_SHARED_PREFS in MODE_PRIVATE from the given
     * context. It does not go through VBoxApp as the rest of this class does.
     */
    public static SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences(SettingsEnum.FILE_SHARED_PREFS.name, Context.MODE_PRIVATE);
    }

    public static boolean doesKeyExists(String key) {
        SharedPreferences pref = getSharedPreferences();
        return pref.contains(key);
    }

    /**
     * All five fields are staged on one editor and applied together, so readers never see a mix of
     * old and new device data. The device must be non-null.
     */
    public static void setCurrentDMR(DMRDevice device) {
        SharedPreferences p = getSharedPreferences();
        Editor e = p.edit();

        e.putString(SettingsEnum.KEY_DMR_BASE_URL.name, device.getBaseURL());
        e.putString(SettingsEnum.KEY_DMR_NAME.name, device.getFriendlyName());
        e.putString(SettingsEnum.KEY_DMR_SERIAL.name, device.getSerialNumber());
        e.putString(SettingsEnum.KEY_DMR_UDN.name, device.getUdn());
        e.putString(SettingsEnum.KEY_DMR_IP.name, device.getIp());

        e.apply();
    }

    /**
     * Overwrites the fields with empty strings instead of removing them, so doesKeyExists still
     * returns true for these keys afterwards.
     */
    public static void removeCurrentDMR() {
        SharedPreferences p = getSharedPreferences();
        Editor e = p.edit();

        e.putString(SettingsEnum.KEY_DMR_BASE_URL.name, "");
        e.putString(SettingsEnum.KEY_DMR_NAME.name, "");
        e.putString(SettingsEnum.KEY_DMR_SERIAL.name, "");
        e.putString(SettingsEnum.KEY_DMR_UDN.name, "");
        e.putString(SettingsEnum.KEY_DMR_IP.name, "");

        e.apply();
    }

    /**
     * Reverses setBoardInfo by mapping the stored JSON back to BoardInfo with a new Gson instance.
     */
    public static BoardInfo getBoardInfo() {
        return new Gson().fromJson(getString(SettingsEnum.KEY_BOARD_INFO.name), BoardInfo.class);
    }

    public static void setBoardInfo(BoardInfo info) {
        SharedPreferences p = getSharedPreferences();
        Editor e = p.edit();
        e.putString(SettingsEnum.KEY_BOARD_INFO.name, new Gson().toJson(info));
        e.apply();
    }

    /**
     * Both versions go into one apply, so they are updated together.
     */
    public static void setVBoxDataBaseVersion(int channelsVer, int programsVer) {
        SharedPreferences p = getSharedPreferences();
        Editor e = p.edit();

        e.putInt(SettingsEnum.KEY_VBOX_DB_CHANNELS_VER.name, channelsVer);
        e.putInt(SettingsEnum.KEY_VBOX_DB_PROGRAMS_VER.name, programsVer);
        e.apply();
    }


    /**
     * Unlike removeCurrentDMR, this deletes the entry, so contains() becomes false for the key.
     */
    public static void clearDataFromKey(String key) {
        SharedPreferences p = getSharedPreferences();
        Editor e = p.edit();
        e.remove(key);
        e.apply();
    }

    /**
     * The synchronized accessors lock on the class. The non-synchronized methods above do not take
     * that lock.
     */
    public synchronized static String getString(final String key) {
        return getSharedPreferences().getString(key, Values.VALUE_EMPTY_STRING.getString());
    }

    public synchronized static void putString(final String key, final String value) {
        Editor e = getSharedPreferences().edit();
        e.putString(key, value);
        e.apply();
    }

    public synchronized static int getInt(final String key) {
        return getSharedPreferences().getInt(key, Values.VALUE_EMPTY_INTEGER.getInt());
    }

    public synchronized static void putInt(final String key, final int value) {
        Editor e = getSharedPreferences().edit();
        e.putInt(key, value);
        e.apply();
    }

    public synchronized static int getInt(final String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    public synchronized static String getString(final String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    /**
     * A missing key reads as false.
     */
    public synchronized static boolean getBoolean(final String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    public synchronized static boolean getBoolean(final String key, final boolean defValue) {
        return getSharedPreferences().getBoolean(key, defValue);
    }

    public synchronized static void putBoolean(final String key, final boolean value) {
        Editor e = getSharedPreferences().edit();
        e.putBoolean(key, value);
        e.apply();
    }

    public synchronized static Set<String> getStringSet(final String key) {
        // The stored set is wrapped read-only so callers cannot change it in place. A missing key
        // yields an empty set.
        return Collections.unmodifiableSet(getSharedPreferences().getStringSet(key,
                Collections.<String>emptySet()));
    }

    public synchronized static void putStringSet(final String key, final Set<String> value) {
        Editor e = getSharedPreferences().edit();
        e.putStringSet(key, value);
        e.apply();
    }

    /**
     * Backs every zero-context method here, using the instance that VBoxApp holds.
     */
    private static SharedPreferences getSharedPreferences() {
        return VBoxApp.getPrefs();
    }
}
