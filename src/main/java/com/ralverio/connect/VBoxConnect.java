/*
 * Holds the process-wide connection state: the preferences wrapper, the chosen device and the
 * DeviceManager built for it. init must run first; it registers the optional sync receiver and
 * then builds the single instance, whose constructor picks the current device and hands it,
 * possibly null, to DeviceManager.init. The static accessors then read that instance, and
 * changeCurrentDevice replaces the device, its stored copy and the manager together so that they
 * stay in step.
 */
package com.ralverio.connect;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralverio.connect.model.VBoxDevice;

public final class VBoxConnect {

    private static final String TAG = VBoxConnect.class.getName();
    private static final boolean DEBUG = true;

    private static VBoxConnect connect;
    private ConnectPreferences preferences;
    private DeviceManager deviceManager;
    private VBoxDevice currentDevice;

    /**
     * ConnectPreferences.init must come first because loadCurrentDevice reads and writes through
     * it, and the manager is built only once the device is known.
     */
    private VBoxConnect(Context context) {
        preferences = ConnectPreferences.init(context);
        currentDevice = loadCurrentDevice(context);
        deviceManager = DeviceManager.init(currentDevice);
    }

    /**
     * Tries, in order, the stored device, the one supplied by the Application, and then a local
     * device when the manufacturer or brand contains "vbox"; a device from either of the last two
     * sources is saved. If every source fails, it broadcasts a request to show device selection
     * and returns null, which leaves isDeviceSet false.
     */
    private VBoxDevice loadCurrentDevice(Context context) {
        VBoxDevice device = preferences.loadCurrentDevice();
        if (device == null) {
            // no stored device, ask the application for one
            if ((device = getPreConnectVBoxDevice(context)) == null) {
                // return local VBox device if running on VBox, otherwise schedule device selection
                if (Utils.isVBoxDevice()) {
                    device = VBoxDevice.createLocalDevice();
                    preferences.saveCurrentDevice(device);
                } else {
                    scheduleDeviceSelection(context);
                }
            } else {
                preferences.saveCurrentDevice(device);
            }
        }

        return device;
    }

    public static void init(Context context) {
        init(context, null);
    }

    static <T extends VBoxReceiver> void init(Context context, T receiver) {
        // The receiver is registered before the instance is built, so it is already listening when
        // the constructor may broadcast SHOW_DEVICE_SELECTION.
        registerSyncReceiver(context, receiver);
        connect = new VBoxConnect(context);
    }

    private static <T extends VBoxReceiver> void registerSyncReceiver(Context context, T receiver) {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ralverio.connect.REQUEST_SYNC");
            filter.addAction("com.ralverio.connect.SCHEDULE_SYNC");
            filter.addAction("com.ralverio.connect.SHOW_DEVICE_SELECTION");
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
    }

    // returns implemented app current device, if it's not subclass returns null
    private VBoxDevice getPreConnectVBoxDevice(Context context) {
        VBoxDevice preConnectDevice = null;

        // A Context that is not a VBoxConnectApplication fails the cast, which is caught and
        // yields null; VBoxConnectApplication passes itself, so the cast succeeds there, but
        // provideCurrentDevice may still return null.
        try {
            preConnectDevice = ((VBoxConnectApplication) context).provideCurrentDevice();
            if (DEBUG) Log.d(TAG, "VBoxConnect, preConnectDevice: " + preConnectDevice);
        } catch (ClassCastException e) {
            if (DEBUG) Log.d(TAG, "VBoxConnect, context is not of VBoxConnectApplication");
        }

        return preConnectDevice;
    }

    private void scheduleDeviceSelection(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.ralverio.connect.SHOW_DEVICE_SELECTION")
        );
    }

    /**
     * Throws until init has run, and the returned manager may have been built from a null device.
     */
    public static DeviceManager getDeviceManager() {
        if (connect == null)
            throw new RuntimeException("VBoxConnect has not been initialized");

        return connect.deviceManager;
    }

    public static VBoxHttpControl getHttpControl() {
        return getDeviceManager().getHttpControl();
    }

    /**
     * @param device device to create the manager for
     * @return new device manager
     */
    public static DeviceManager getManagerForDevice(VBoxDevice device) {
        // Builds a separate manager without changing currentDevice or the saved preference.
        return DeviceManager.init(device);
    }

    /**
     * Changes current device to provided device and initializes new device manager for specified device
     */
    public static void changeCurrentDevice(VBoxDevice device) {
        // Requires init to have run, because connect is dereferenced directly; the saved copy
        // means the next init starts from this device.
        connect.currentDevice = device;
        connect.preferences.saveCurrentDevice(device);
        connect.deviceManager = DeviceManager.init(device);
    }

    public static boolean isDeviceSet() {
        return connect != null && connect.currentDevice != null;
    }

    public static VBoxDevice getRemoteDevice() {
        // Reads the device stored under the remote key, or null if nothing has been saved there;
        // like changeCurrentDevice, it needs init first.
        return connect.preferences.loadRemoteDevice();
    }

}
