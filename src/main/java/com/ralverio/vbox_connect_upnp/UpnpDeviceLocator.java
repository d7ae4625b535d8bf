/*
 * Waits up to five seconds for one media server whose UDN matches a remembered value. The
 * constructor gets the VBoxConnectUpnp singleton, registers itself as its DMS listener and
 * schedules a timeout. Whichever comes first, a matching onDmsDeviceAdded or the timeout,
 * terminates the singleton and reports to the NetworkBrowseListener.
 */
package com.ralverio.vbox_connect_upnp;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralverio.vbox_connect_upnp.devices.DMSDevice;

public class UpnpDeviceLocator implements VBoxConnectUpnp.DmsDeviceListener {

    private static final String TAG = UpnpDeviceLocator.class.getName();
    private static final int TIMEOUT_IN_MILLIS = 5000;

    private final String lastUdnUsed;
    private VBoxConnectUpnp vboxConnectUpnp;
    private NetworkBrowseListener listener;
    private Handler timeoutHandler;

    public UpnpDeviceLocator(Context context, String lastUdn, NetworkBrowseListener listener) {
        vboxConnectUpnp = VBoxConnectUpnp.getInstance(context);
        vboxConnectUpnp.setDmsListener(this);
        this.lastUdnUsed = lastUdn;
        this.listener = listener;

        this.timeoutHandler = new Handler();
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, and the timeout fires there.
        timeoutHandler.postDelayed(mTimeoutRunnable, TIMEOUT_IN_MILLIS);
    }

    /**
     * On DMS device is added we check if it was the one we are looking for to report back.
     * @param dev an upnp device
     */
    @Override
    public void onDmsDeviceAdded(DMSDevice dev) {

        // A null lastUdnUsed never matches, which leaves only the timeout path.
        if (dev.getUdn().equals(lastUdnUsed)) {
            // terminate clears the singleton's listeners and unbinds, so no further adds arrive;
            // cancelling the timeout keeps not-found from also being reported.
            vboxConnectUpnp.terminate();
            timeoutHandler.removeCallbacks(mTimeoutRunnable);
            listener.onCurrentDeviceFound(dev);
        }
    }

    @Override
    public void onDmsDeviceRemoved(DMSDevice dev) {

    }

    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "handleMessage: UPNP_SEARCH_TIMEOUT");
            vboxConnectUpnp.terminate();
            listener.onCurrentDeviceNotFound();
        }
    };

    public interface NetworkBrowseListener {
        void onCurrentDeviceFound(DMSDevice dev);

        void onCurrentDeviceNotFound();
    }
}
