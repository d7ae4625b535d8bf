package com.ralverio.vbox_connect_upnp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralverio.vbox_connect_upnp.devices.DLNADevice;
import com.ralverio.vbox_connect_upnp.devices.DMRDevice;
import com.ralverio.vbox_connect_upnp.devices.DMSDevice;

import java.util.ArrayList;

/**
 * Creates an Upnp Client used to search and populate UPnP Devices on the local network.
 */
public class VBoxConnectUpnp implements DLNAListener {

    /**
     * Process-wide UPnP client. terminate clears the singleton, so the next getInstance builds a
     * new instance and binds again.
     */
    private static final String TAG = VBoxConnectUpnp.class.getName();

    private DMRDevice currentDMR;
    private DMSDevice localDeviceDMS;
    private String deviceNetworkIpAddress;

    private ArrayList<DMRDevice> dmrDevices;
    private ArrayList<DMSDevice> dmsDevices;

    private static VBoxConnectUpnp singleManager; // singleton
    private DLNACore mDLNAService;
    private DmrDeviceListener mDmrListener;
    private DmsDeviceListener mDmsListener;
    private LocalDeviceListener mLocalDeviceListener;
    private UpnpErrorListener upnpErrorListener;

    // ---------------------------------------------------------------------
    //
    // Constructor
    //
    // ---------------------------------------------------------------------

    private VBoxConnectUpnp(Context context) {

        Log.d(TAG, "Starting VBoxConnectUpnp");
        dmrDevices = new ArrayList<>();
        dmsDevices = new ArrayList<>();
        // The IPv4 address is read once, here. onDMSAdded compares server IPs against it to pick
        // out this device's own server, so a later network change is not seen.
        deviceNetworkIpAddress = Utils.getNetworkIpAddress(true);
        mDLNAService = new DLNACore(context);
        mDLNAService.setListener(this);
        // init only starts binding. The search begins in onDLNAInit once the service has
        // connected.
        mDLNAService.init();
    }

    /**
     * context is used only when the instance is created. Later calls ignore it.
     */
    public static VBoxConnectUpnp getInstance(Context context) {
        if (singleManager == null) {
            singleManager = new VBoxConnectUpnp(context);
        }
        return singleManager;
    }

    // ---------------------------------------------------------------------
    //
    // Plugin Methods
    //
    // ---------------------------------------------------------------------

    /**
     * Register a {@link DmsDeviceListener} to this UpnpPlugin
     */
    public void setDmsListener(DmsDeviceListener listener) {
        this.mDmsListener = listener;
    }

    /**
     * Register a {@link DmrDeviceListener} to this UpnpPlugin
     */
    public void setDmrListener(DmrDeviceListener listener) {
        this.mDmrListener = listener;
    }

    /**
     * Register a {@link UpnpErrorListener} to this UpnpPlugin
     */
    public void setUpnpErrorListener(UpnpErrorListener listener) {
        this.upnpErrorListener = listener;
    }

    /**
     * Register a {@link LocalDeviceListener} to this UpnpPlugin
     */
    public void setLocalDeviceListener(LocalDeviceListener listener) {
        // A listener registered after the local server was already seen is told about it
        // immediately.
        this.mLocalDeviceListener = listener;
        if (mLocalDeviceListener != null && localDeviceDMS != null) {
            mLocalDeviceListener.onLocalDeviceFound(localDeviceDMS);
        }
    }

    /**
     * destroy clears the core's listener, so setListener must come before init. Otherwise the
     * later onDLNAInit and device callbacks would reach nobody. Listeners set by callers are kept.
     */
    public void reset() {
        dmrDevices.clear();
        dmsDevices.clear();

        if (mDLNAService != null) {
            mDLNAService.destroy(); // unregister all listeners
            mDLNAService.setListener(this);
            mDLNAService.init();
        }
    }

    public void startSearchService() {
        Log.d(TAG, "startSearchService: ");
        if (mDLNAService != null) {
            mDLNAService.startSearch();
        }
    }

    public void stopSearchService() {
        Log.d(TAG, "stopSearchService: ");
        if (mDLNAService != null) {
            mDLNAService.stopSearch();
        }
    }

    public ArrayList<DMSDevice> getDMSList() {
        return dmsDevices;
    }

    public ArrayList<DMRDevice> getDMRList() {
        return dmrDevices;
    }

    /**
     * Clears all devices listeners, and asks DLNA Service to terminate search
     */
    public void terminate() {

        if (mDLNAService != null) {
            mDLNAService.destroy(); // unregister all listeners
            mDLNAService = null;
        }

        mDmrListener = null;
        mDmsListener = null;
        mLocalDeviceListener = null;
        upnpErrorListener = null;

        dmrDevices.clear();
        dmsDevices.clear();

        singleManager = null;
    }

    // ---------------------------------------------------------------------------------------------
    //
    //  Dlna Devices Methods Public
    //
    // ----------------------------------------------------------------------------------------------

    /**
     * Plays requested URL on chosen UPnP DMR (Media Render) device.
     *
     * @param deviceUDN UPnP device identifier
     * @param mediaUrl media URI
     * @return true on successful request delegate to UPnP Service
     */

    public boolean playOnDMR(String deviceUDN, String mediaUrl) {
        // Returns true once the request is handed to DLNACore. A playback failure is only logged
        // there.
        Log.i(TAG, "playOnDMR, DMR: " + deviceUDN + ", URL: " + mediaUrl);
        if (TextUtils.isEmpty(deviceUDN) || TextUtils.isEmpty(mediaUrl)) {
            return false;
        }

        // Cleared first, so when the lookup fails, stopDMR falls back to the first listed
        // renderer.
        currentDMR = null;
        for (DMRDevice device : dmrDevices) {
            if (device.getUdn().equals(deviceUDN)) {
                currentDMR = device;
                break;
            }
        }
        if (currentDMR != null) {
            Log.i(TAG, "playOnDMR: Current DMR = " + currentDMR.getFriendlyName());
            mDLNAService.playMedia(mediaUrl, currentDMR);
            return true;
        } else {
            return false;
        }
    }

    public void stopDMR() {
        if (currentDMR == null) {   // try with any first one
            if (!getDMRList().isEmpty()) {
                mDLNAService.stopMedia(getDMRList().get(0));
            } else {
                Log.d(TAG, "No DMR devices available");
            }
        } else {
            mDLNAService.stopMedia(currentDMR);
            Log.i(TAG, "Current DMR: " + currentDMR.getFriendlyName());
        }
    }


    // ---------------------------------------------------------------------------------------------
    //
    //  Dlna Devices Overridden Methods
    //
    // ----------------------------------------------------------------------------------------------

    @Override
    public void onDLNAInit() {
        Log.d(TAG, "onDLNAInit: starting search");
        startSearchService();
    }

    @Override
    public void onDLNADestroy() {
        Log.d(TAG, "onDLNADestroy");
    }

    /**
     * Device found with MediaRenderer capabilities. Adds DMR to list of local devices
     *
     * @param dev a dlna device
     */
    @Override
    public void onDMRAdded(DLNADevice dev) {
        Log.d(TAG, "onDMRAdded: " + dev.getFriendlyName());

        // DLNACore passes only DMRDevice instances to this callback.
        DMRDevice device = (DMRDevice) dev;
        // A device already in the list is not added again, but the listener is notified either
        // way.
        if (!dmrDevices.contains(device)) {
            dmrDevices.add(device);
        }

        if (mDmrListener != null) {
            mDmrListener.onDmrDeviceAdded(device);
        }
    }

    /**
     * Device found with MediaServer capabilities. Adds DMS to list of local devices.
     * If is our local device it is not notified to upnp listeners
     *
     * @param dev a dlna device
     */
    @Override
    public void onDMSAdded(DLNADevice dev) {
        Log.d(TAG, "onDMSAdded: " + dev);
        DMSDevice device = (DMSDevice) dev;

        // Filter current device
        if (device.getIp().equals(deviceNetworkIpAddress)) {
            localDeviceDMS = device;
            if (mLocalDeviceListener != null) {
                mLocalDeviceListener.onLocalDeviceFound(device);
            }
            return;
        }

        if (!dmsDevices.contains(device)) {
            dmsDevices.add(device);
        }

        if (mDmsListener != null) {
            mDmsListener.onDmsDeviceAdded(device);
        }
    }

    /**
     * Remove device removed from local devices list
     *
     * @param dev a dlna device
     */
    @Override
    public void onDMRRemoved(DLNADevice dev) {
        Log.d(TAG, "onDMRRemoved: " + (dev != null ? dev.getFriendlyName() : null));
        // dev is null when DLNACore removed an unknown UDN. The listener still receives that null.
        dmrDevices.remove((DMRDevice) dev);

        if (mDmrListener != null) {
            mDmrListener.onDmrDeviceRemoved((DMRDevice) dev);
        }
    }

    /**
     * Remove device removed from local devices list
     *
     * @param dev a dlna device
     */
    @Override
    public void onDMSRemoved(DLNADevice dev) {
        Log.d(TAG, "onDMSRemoved: " + (dev != null ? dev.getFriendlyName() : null));
        // dev is null when DLNACore removed an unknown UDN. The listener still receives that null.
        dmsDevices.remove((DMSDevice) dev);

        if (mDmsListener != null) {
            mDmsListener.onDmsDeviceRemoved((DMSDevice) dev);
        }
    }

    @Override
    public void onDLNAError() {
        Log.d(TAG, "onDLNAError:");
        if (upnpErrorListener != null) {
            upnpErrorListener.onSearchError();
        }
    }

    // ---------------------------------------------------------------------------------------------
    //
    //  Listeners
    //
    // ----------------------------------------------------------------------------------------------

    /**
     * Interface to notify observers when Upnp Devices if any were found
     */
    public interface DmsDeviceListener {
        void onDmsDeviceAdded(DMSDevice device);

        void onDmsDeviceRemoved(DMSDevice device);
    }

    /**
     * Interface to notify observers when Upnp Devices if any were found
     */
    public interface DmrDeviceListener {
        void onDmrDeviceAdded(DMRDevice device);

        void onDmrDeviceRemoved(DMRDevice device);
    }

    /**
     * Interface to notify observers when Upnp Search fails
     */
    public interface UpnpErrorListener {
        void onSearchError();
    }

    /**
     * Notifies upnp listeners which is your local device detected by this upnp plugin
     */
    public interface LocalDeviceListener {
        void onLocalDeviceFound(DMSDevice localDevice);
    }

}
