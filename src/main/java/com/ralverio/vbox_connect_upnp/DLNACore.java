/*
 * Binds to BrowserUpnpService, listens to its Cling device registry, and keeps discovered
 * renderers (DMR) and media servers (DMS) in two lists keyed by UDN, reporting each addition and
 * removal to one DLNAListener. The order of calls matters: call setListener, then init. Binding
 * finishes later in onServiceConnected, which registers this object on the registry and then fires
 * onDLNAInit. Registry callbacks for remote and local devices all go through onDeviceAdded and
 * onDeviceRemoved, which pick the add or remove helper by device type. Media commands build Cling
 * AVTransport callbacks and run them on the control point, so their results arrive later and are
 * only logged.
 */
package com.ralverio.vbox_connect_upnp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ralverio.vbox_connect_upnp.devices.DLNADevice;
import com.ralverio.vbox_connect_upnp.devices.DMRDevice;
import com.ralverio.vbox_connect_upnp.devices.DMSDevice;

import java.util.ArrayList;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;

/**
 * Serves both as the ServiceConnection passed to bindService and as the registry listener that is
 * added once the service connects.
 */
class DLNACore extends DefaultRegistryListener implements ServiceConnection {

    private final static String TAG = "DLNACore";
    /**
     * Name of the action looked up on the renderer's AVTransport service before playMedia builds
     * its request.
     */
    private static final String SETAV_TRANSPORT_URI = "SetAVTransportURI";
    private static final String BROWSE_SERVICE = "Browse";

    public final static String _LOCAL_DMR = "_local_DMR";
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. startSearch,
     * stopSearch, reset and destroy check it for null, but the media methods dereference it
     * directly, so they need a connected service.
     */
    private AndroidUpnpService _upnpService;
    /**
     * The single receiver of all notifications; it may be null, and every call to it is guarded.
     */
    private DLNAListener _dlnaListener;
    private Context _context;
    /**
     * Renderers currently known, with at most one entry per UDN because addDMR removes a prior
     * entry first; getDMRList hands out this same list object.
     */
    private ArrayList<DMRDevice> _dmrList;
    /**
     * Media servers currently known; only servers that pass the UDN prefix test in addDMS are
     * stored, one entry per UDN.
     */
    private ArrayList<DMSDevice> _dmsList;

    // ---========[ constructor ]========---//

    DLNACore(Context context) {
        _context = context;
        _dmrList = new ArrayList<>();
        _dmsList = new ArrayList<>();
    }

    public void setListener(DLNAListener dlnaListener) {
        this._dlnaListener = dlnaListener;
    }


    // ---========[ service connection impl ]========---//

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // A null binder leaves the connection unused, so neither the registry listener nor
        // onDLNAInit happens.
        if (service == null) {
            return;
        }
        // The cast relies on the binder returned by the Cling AndroidUpnpServiceImpl implementing
        // AndroidUpnpService.
        _upnpService = (AndroidUpnpService) service;

        // Listen for registry changes
        _upnpService.getRegistry().addListener(this);
        // The listener is told the service is ready only after this object is on the registry, so
        // a search the listener starts at once reports its devices back here.
        if (_dlnaListener != null) {
            _dlnaListener.onDLNAInit();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the reference is dropped; the device lists and the listener keep their contents.
        _upnpService = null;
    }

/*
	 * ----------------------------------------------------------------------------------------------------------------
	 * 
	 * Public Methods
	 * 
	 * ---------------------------------------------------------------------------------------------------------------
	 */

    // ---========[ bind to dlna server ]========---//
    public boolean init() {
        // With BIND_AUTO_CREATE the service is created if needed. The returned boolean only says
        // whether the bind was requested; readiness arrives later through onServiceConnected.
        return _context.bindService(
                new Intent(_context, BrowserUpnpService.class),
                this, Context.BIND_AUTO_CREATE);
    }

    // ---========[ client destructor ]========---//

    public boolean destroy() {

        // Dropping the listener first means that registry events arriving during or after teardown
        // notify nobody.
        _dlnaListener = null;
        _dmrList.clear();
        _dmsList.clear();

        // The registry listener can only have been added if a service connected.
        if (_upnpService != null) {
            _upnpService.getRegistry().removeListener(this);
        }
        // ---========[ unbind the server ]========---//
        try {
            // Android throws IllegalArgumentException when this connection is not bound, for
            // example on a second destroy; that case is logged and otherwise ignored.
            _context.unbindService(this);
            Log.e(TAG, "destroy: service disconnected");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "destroy: exception = " + e.toString());
        }
        return false;
    }

    /**
     * Empties both lists while the registry is paused, then resumes it. The listener gets no
     * removal callbacks for the devices cleared here.
     */
    public boolean reset() {
        Log.i(TAG, "reset");
        if (_upnpService == null || _dmrList == null || _dmsList == null){
            return false;
        }
        _upnpService.getRegistry().pause();
        _dmrList.clear();
        _dmsList.clear();
        _upnpService.getRegistry().resume();
        return false;
    }

    /**
     * Sends a UPnP search through the control point. Responses arrive later as registry callbacks
     * such as remoteDeviceAdded, and any exception here is reported as onDLNAError.
     */
    void startSearch() {
        Log.i(TAG, "startSearch");
        try {
            if (_upnpService != null) {
                _upnpService.getControlPoint().search();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (_dlnaListener != null) {
                _dlnaListener.onDLNAError();
            }
        }
    }

    /**
     * Stops discovery by pausing the registry. Within this class, only reset resumes it again.
     */
    void stopSearch() {
        Log.i("DLNA", "stop discovering network devices");
        try {
            if (_upnpService != null) {
                _upnpService.getRegistry().pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (_dlnaListener != null) {
                _dlnaListener.onDLNAError();
            }
        }
    }

    /**
     * Plays in two steps: it sets the renderer's transport URI, and only that request's success
     * callback sends Play to the same service. Every path returns false, and the results of both
     * requests are only logged.
     */
    boolean playMedia(final String mediaUrl, final DMRDevice rendererDevice) {

        /*
         * - SetAvTransportUri(renderer.serviceId, mediaUrl) - SetPlay(renderer.serviceId)
         */

        //get avtransport service on renderer
        final Service avTransportservice = rendererDevice.getAVTransportService();
        // A renderer without an AVTransport service cannot take a media URI.
        if (avTransportservice == null){
            Log.e(TAG, "playMedia: couldn't find av transport service.");
            return false;
        }

        // Stops here when the service lacks the SetAVTransportURI action.
        Action action = avTransportservice.getAction(SETAV_TRANSPORT_URI);
        if (action == null) {
            Log.e(TAG, "playMedia: couldn't find av transport service.");
            return false;
        }

        // Because Play is chained inside success, it is never sent when setting the URI fails.
        final SetAVTransportURI avTransportURI = new SetAVTransportURI(avTransportservice, mediaUrl) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "avTransportURI::failure: set avt service failed");
            }

            @Override
            public void success(ActionInvocation invocation) {
                // Play goes to the same service captured above and uses whatever _upnpService
                // holds when the reply arrives.
                _upnpService.getControlPoint().execute(new Play(avTransportservice) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation,
                                        String defaultMsg) {
                        Log.e(TAG, "play::failure: play failed");
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        Log.d(TAG, "play::success: play succeeded");
                    }
                });
            }
        };

        // The invocation built by the callback carries the resolved action; a null action stops
        // here before anything is sent.
        ActionInvocation actionInvoc = avTransportURI.getActionInvocation();
        if (actionInvoc.getAction() == null) {
            Log.e(TAG, "playMedia: action is null");
            return false;
        }

        // Runs asynchronously: the call returns at once, and results come back through the failure
        // or success overrides above.
        _upnpService.getControlPoint().execute(avTransportURI);

        return false;
    }

    /**
     * Sends a single Stop to the renderer's AVTransport service and returns false; the result is
     * only logged.
     */
    boolean stopMedia(final DMRDevice rendererDevice) {

        //get avtransport service on renderer
        final Service avTransportService = rendererDevice.getAVTransportService();
        if (avTransportService == null){
            Log.e(TAG, "stopMedia: couldn't find av transport service.");
            return false;
        }

        _upnpService.getControlPoint().execute(new Stop(avTransportService) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "getControlPoint::failure: stop action failed");
            }

            @Override
            public void success(ActionInvocation invocation) {
                Log.d(TAG, "getControlPoint::syccess: stop success");
            }
        });

        return false;
    }

    /**
     * Sends a single Pause to the renderer's AVTransport service and returns false; the result is
     * only logged.
     */
    public boolean pauseMedia(final DMRDevice rendererDevice) {
        //get avtransport service on renderer
        final Service avTransportService = rendererDevice.getAVTransportService();

        if (avTransportService == null){
            Log.e(TAG, "pauseMedia: couldn't find av transport service.");
            return false;
        }

        _upnpService.getControlPoint().execute(new Pause(avTransportService) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "Pause::failure: pause failed");
            }

            @Override
            public void success(ActionInvocation invocation) {
                Log.d(TAG, "Pause::success: pause success");
            }
        });

        return false;
    }

    /**
     * Sends a Seek to the renderer's AVTransport service with the literal target given below; the
     * result is only logged.
     */
    public boolean seekMedia(final DMRDevice rendererDevice) {
        //get avtransport service on renderer
        final Service avTransportService = rendererDevice.getAVTransportService();

        _upnpService.getControlPoint().execute(new Seek(avTransportService, "target..") {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "Seek::failure: pause failed");
            }

            @Override
            public void success(ActionInvocation invocation) {
                Log.d(TAG, "Seek::success: pause success");
            }
        });

        return false;
    }

    /**
     * Linear scan that returns the first renderer whose UDN equals udn, or null. udn must be
     * non-null because equals is called on it.
     */
    private DMRDevice getDMRbyUDN(String udn) {
        for (int i =0; i < _dmrList.size(); i++) {
            DMRDevice dev = _dmrList.get(i);
            if (udn.equals(dev.getUdn())) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Same scan as getDMRbyUDN over the server list; UDN must be non-null.
     */
    private DMSDevice getDMSbyUDN(String UDN) {
        for (int i = 0 ; i < _dmsList.size(); i++) {
            DMSDevice dev = _dmsList.get(i);
            if (UDN.equals(dev.getUdn())) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Returns the live list itself, so callers see later additions and removals, and their own
     * changes affect this object.
     */
    public ArrayList<DMRDevice> getDMRList() {
        return _dmrList;
    }

    public ArrayList<DMSDevice> getDMSList() {
        return _dmsList;
    }

/*
	 * ----------------------------------------------------------------------------------------------------------------
	 * 
	 * Registry Listener Impl
	 * 
	 * ---------------------------------------------------------------------------------------------------------------
	 */

    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    /**
     * A failed discovery is treated as a removal, so no partly known device stays listed.
     */
    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
        onDeviceRemoved(registry, device);
    }

    /**
     * Remote and local devices follow the same add and remove routing.
     */
    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        onDeviceAdded(registry, device);
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        onDeviceRemoved(registry, device);
    }

    @Override
    public void localDeviceAdded(Registry registry, LocalDevice device) {
        onDeviceAdded(registry, device);
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        onDeviceRemoved(registry, device);
    }

	/*
     * ----------------------------------------------------------------------------------------------------------------
	 *
	 * Private Methods
	 *
	 * ---------------------------------------------------------------------------------------------------------------
	 */

    private void onDeviceAdded(Registry registry, Device device) {

        // Wraps the device in a new DMRDevice or DMSDevice according to its type; any other type
        // is only logged.
        int devType = DLNADevice.getDeviceType(device);
        switch (devType) {
            case DLNADevice.TYPE_DMR:
                Log.d(TAG, "onDeviceAdded: On DMR added " + device.getDetails().getFriendlyName());
                addDMR(new DMRDevice(device));
                break;
            case DLNADevice.TYPE_DMS:
                Log.d(TAG, "onDeviceAdded: On DMS added " + device.getDetails().getFriendlyName());
                addDMS(new DMSDevice(device));
                break;
            default:
                Log.d(TAG, "onDeviceAdded: device is not supported " + device.getDisplayString());
        }
    }

    /**
     * Removals from the registry always pass sendUpdate as true; devices of other types are
     * ignored.
     */
    private void onDeviceRemoved(Registry registry, Device dev) {

        String udn = DLNADevice.getDeviceUDN(dev);
        int devType = DLNADevice.getDeviceType(dev);
        switch (devType) {
            case DLNADevice.TYPE_DMR:
                removeDMR(udn, true);
                break;
            case DLNADevice.TYPE_DMS:
                removeDMS(udn, true);
                break;
        }
    }

    /**
     * here we detected a new renderer device.
     * @param dev renderer device
     */
    private void addDMR(final DMRDevice dev) {
        // A renderer announced again replaces its old entry. Since removeDMR always notifies, the
        // listener sees onDMRRemoved and then onDMRAdded for that UDN.
        Log.d(TAG, "addDMR: " + dev.getFriendlyName() + " | udn: " + dev.getUdn());
        String udn = dev.getUdn();

        if (getDMRbyUDN(udn) != null) {
            // remove prev. entry
            removeDMR(udn, false);
        }
        _dmrList.add(dev);

        // send update and state
        if (_dlnaListener != null) {
            _dlnaListener.onDMRAdded(dev);
        }
    }

    /**
     * here we removing offline or not available renderer devices
     * @param udn unique device name
     * @param sendUpdate unused, the listener is always notified
     */
    private void removeDMR(String udn, boolean sendUpdate) {
        Log.d(TAG, "removeDMR: " + udn);
        DMRDevice dev = null;
        for (int i =0; i < _dmrList.size(); i++) {
            // getUdn is dereferenced on each stored device, so every stored renderer needs a
            // non-null UDN.
            if (_dmrList.get(i).getUdn().equals(udn)) {
                dev = _dmrList.remove(i);
                break;
            }
        }

        // Also runs when nothing matched, in which case the listener receives null.
        if (_dlnaListener != null) {
            _dlnaListener.onDMRRemoved(dev);
        }
    }

    /**
     * here we detected a new media server devices
     * @param dev new media server devices
     */
    private void addDMS(final DMSDevice dev) {
        Log.d(TAG, "addDMS: " + dev.getFriendlyName() + " | udn: " + dev.getUdn());

        // The earlier entry is removed silently (sendUpdate false), so for a server announced
        // again the listener sees only onDMSAdded.
        if (getDMSbyUDN(dev.getUdn()) != null) {
            // remove prev. entry
            removeDMS(dev.getUdn(), false);
        }

        // only media servers with this UDN prefix are accepted
        if (!dev.getUdn().startsWith("b7531642-0123")) {
            return;
        }

        _dmsList.add(dev);

        // send update and state
        if (_dlnaListener != null) {
            _dlnaListener.onDMSAdded(dev);
        }
    }

    /**
     * here we removing offline or not available DMS devices
     * @param udn unique device name
     * @param sendUpdate whether the listener is notified of the removal
     */
    private void removeDMS(String udn, boolean sendUpdate) {
        // Does the same search as removeDMR, but notifies only when sendUpdate is true. With true
        // and no match, the listener receives null.
        Log.d(TAG, "removeDMS: " + udn);
        DMSDevice dev = null;
        for (int i =0; i < _dmsList.size(); i++) {
            if (_dmsList.get(i).getUdn().equals(udn)) {
                dev = _dmsList.remove(i);
                break;
            }
        }
        if (_dlnaListener != null && sendUpdate) {
            _dlnaListener.onDMSRemoved(dev);
        }
    }

}
