/*
 * Tracks and changes a device's port-forwarding remote access for three ports: HTTP, HTTPS and
 * streaming. The constructor starts an asynchronous query for port-forwarding support. Only if
 * that succeeds does it send three port-status queries, each filling one cached RemoteAccessStatus
 * field when its reply arrives. The is and get methods read those caches, so they report
 * unsupported or disabled until the replies come in. The enable, disable and secure-port methods
 * send changes through the same DeviceManager and update the caches only after the device
 * confirms.
 */
package com.ralverio.connect.common.remote_access;

import android.util.Log;

import com.ralverio.connect.ConnectPreferences;
import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.model.PortForwardingSupport;
import com.ralverio.connect.model.RemoteAccessStatus;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect.response.Callback;

import java.util.Locale;

public class VBoxRemoteAccess {
    public boolean isSupported() {
        // Support is set only by a successful init query; an error leaves it null for the life of
        // the object.
        return support != null;
    }

    public boolean isHttpEnabled() {
        return httpPortAccess != null && httpPortAccess.isPortOn();
    }

    public boolean isHttpSecureEnabled() {
        return httpSecurePortAccess != null && httpSecurePortAccess.isPortOn();
    }

    public boolean isStreamingEnabled() {
        return streamingPortAccess != null && streamingPortAccess.isPortOn();
    }

    public String getHttpUrl() {
        if (!isHttpEnabled()) return null;

        return String.format(Locale.US,"http://%s:%d",
                support.getExternalIp(), httpPortAccess.getPort());
    }

    public String getHttpSecureUrl() {
        if (!isHttpSecureEnabled()) return null;

        return String.format(Locale.US,"https://%s:%d",
                support.getExternalIp(), httpSecurePortAccess.getPort());
    }

    public String getStreamingUrl() {
        if (!isStreamingEnabled()) return null;

        return String.format(Locale.US,"http://%s:%d",
                support.getExternalIp(), streamingPortAccess.getPort());
    }

    /**
     * Turns on HTTP and then streaming, one after the other; if the HTTP change fails, streaming
     * is not attempted and the HTTP error is reported.
     */
    public void enable(final Callback.Set callback) {
        deviceManager.setRemoteAccessStatus(true, DEFAULT_PORT_HTTP, (status, result) -> {
            if (status == null) {
                httpPortAccess = RemoteAccessStatus.copy(httpPortAccess, true);
                enableStreamingPort(callback);
            } else {
                callback.onResult(status);
            }
        });
    }

    private void enableStreamingPort(final Callback.Set callback) {
        deviceManager.setRemoteAccessStreamingStatus(true, DEFAULT_PORT_STREAMING, (status, result) -> {
            if (status == null) {
                streamingPortAccess = RemoteAccessStatus.copy(streamingPortAccess, true);
                callback.onResult(null);
            } else {
                callback.onResult(status);
            }
        });
    }

    public void disable(final Callback.Set callback) {
        // One request turns off every port, so all three caches, the secure one included, are
        // marked off together.
        deviceManager.disableRemoteAccess((status, response) -> {
            if (status == null) {
                httpPortAccess = RemoteAccessStatus.copy(httpPortAccess, false);
                httpSecurePortAccess = RemoteAccessStatus.copy(httpSecurePortAccess, false);
                streamingPortAccess = RemoteAccessStatus.copy(streamingPortAccess, false);
                callback.onResult(null);
            } else {
                callback.onResult(status);
            }
        });
    }

    /**
     * The secure port is switched on its own; enable leaves it untouched, while disable turns it
     * off along with the others.
     */
    public void enableSecurePort(final Callback.Set callback) {
        deviceManager.setSecureRemoteAccessStatus(true, DEFAULT_PORT_HTTPS, (status, result) -> {
            if (status == null) {
                httpSecurePortAccess = RemoteAccessStatus.copy(httpSecurePortAccess, true);
                callback.onResult(null);
            } else {
                callback.onResult(status);
            }
        });
    }

    public void disableSecurePort(final Callback.Set callback) {
        deviceManager.setSecureRemoteAccessStatus(false, DEFAULT_PORT_HTTPS, (status, result) -> {
            if (status == null) {
                httpSecurePortAccess = RemoteAccessStatus.copy(httpSecurePortAccess, false);
                callback.onResult(null);
            } else {
                callback.onResult(status);
            }
        });
    }

    private void init() {
        deviceManager.queryPortForwardingSupport((status, result) -> {
            if (DEBUG) {
                Log.d(TAG, "error: " + status + ", Result: " + result);
            }

            if (status == null) {
                support = result;
                // Ports are checked only after support is stored, because the URL getters read the
                // external IP from it.
                checkPorts();
            }
        });
    }

    private void checkPorts() {
        // The three queries are sent without waiting for one another, so their replies and cache
        // updates can land in any order.
        checkHttpAccess();
        checkHttpSecureAccess();
        checkStreamingAccess();
    }

    private void checkHttpAccess() {
        deviceManager.queryRemoteAccessStatus(false, (status, result) -> {
            if (DEBUG) {
                Log.d(TAG, "error: " + status + ", Result: " + (result != null ? result.remoteAccessStatus : null));
            }

            if (status == null) {
                httpPortAccess = result.remoteAccessStatus;

                // An open HTTP port is saved as a remote device, using the URL built from the
                // external IP and this port.
                if (httpPortAccess.isPortOn()) {
                    saveRemoteDevice();
                }
            }
        });
    }

    private void saveRemoteDevice() {
        VBoxDevice device = VBoxDevice.createForm(getHttpUrl(),
                "RemoteDevice", "Remote Device");
        ConnectPreferences pref = ConnectPreferences.getInstance();
        pref.saveRemoteDevice(device);
    }

    private void checkHttpSecureAccess() {
        deviceManager.queryRemoteAccessStatus(true, (status, result) -> {
            if (DEBUG) {
                Log.d(TAG, "error: " + status + ", Result: " + (result != null ? result.remoteAccessStatus : null));
            }

            if (status == null) {
                httpSecurePortAccess = result.remoteAccessStatus;
            }
        });
    }

    private void checkStreamingAccess() {
        deviceManager.queryRemoteAccessStreamingStatus((status, result) -> {
            if (DEBUG) {
                Log.d(TAG, "error: " + status + ", Result: " + (result != null ? result.remoteAccessStatus : null));
            }

            if (status == null) {
                streamingPortAccess = result.remoteAccessStatus;
            }
        });
    }

    public VBoxRemoteAccess(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
        init();
    }

    private DeviceManager deviceManager;
    private PortForwardingSupport support;

    private RemoteAccessStatus httpPortAccess;
    private RemoteAccessStatus httpSecurePortAccess;
    private RemoteAccessStatus streamingPortAccess;

    /**
     * Not final and on by default, so every init and port-status reply is logged.
     */
    private static boolean DEBUG = true;
    private static final String TAG = VBoxRemoteAccess.class.getSimpleName();

    /**
     * Ports sent with each enable or secure-port request.
     */
    private static final int DEFAULT_PORT_HTTP = 19999;
    private static final int DEFAULT_PORT_HTTPS = 44443;
    private static final int DEFAULT_PORT_STREAMING = 55555;
}
