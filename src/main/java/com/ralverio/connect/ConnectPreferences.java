/*
 * Persists two devices, the current one and a remote one, as Gson JSON strings under separate keys
 * in a private preferences file named after VBoxConnect. The single instance is created by init,
 * which VBoxConnect's constructor calls, so getInstance returns null before that. The
 * current-device methods are package-private, while the remote ones are public.
 */
package com.ralverio.connect;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralverio.connect.model.VBoxDevice;

public class ConnectPreferences {

    private static final String KEY_CURRENT_DEVICE = "KEY_CURRENT_DEVICE";
    private static final String KEY_EXTERNAL_DEVICE = "KEY_REMOTE_DEVICE";

    private static ConnectPreferences instance;

    public static ConnectPreferences getInstance() {
        return instance;
    }

    static ConnectPreferences init(Context context) {
        instance = new ConnectPreferences(context);
        return instance;
    }

    private SharedPreferences sharedPreferences;

    private ConnectPreferences(Context context) {
        sharedPreferences = getSharedPreferences(context);
    }

    VBoxDevice loadCurrentDevice() {
        return loadDevice(KEY_CURRENT_DEVICE);
    }

    void saveCurrentDevice(VBoxDevice device) {
        saveDevice(KEY_CURRENT_DEVICE, device);
    }

    public void saveRemoteDevice(VBoxDevice device) {
        saveDevice(KEY_EXTERNAL_DEVICE, device);
    }

    public VBoxDevice loadRemoteDevice() {
        return loadDevice(KEY_EXTERNAL_DEVICE);
    }

    private void saveDevice(final String KEY, VBoxDevice device) {
        sharedPreferences
                .edit()
                .putString(KEY, new Gson().toJson(device))
                .apply();
    }

    private VBoxDevice loadDevice(final String KEY) {
        // A missing key gives a null string, and Gson turns a null string into a null device, so
        // callers see null rather than an exception.
        String json = sharedPreferences.getString(KEY, null);
        return new Gson().fromJson(json, VBoxDevice.class);
    }

    private SharedPreferences getSharedPreferences(Context context) {
        // These preferences are kept apart from the ones Utils.getSharedPreferences opens under
        // PREFERENCE_VBOX.
        return context.getSharedPreferences(VBoxConnect.class.getSimpleName(), Context.MODE_PRIVATE);
    }

}
