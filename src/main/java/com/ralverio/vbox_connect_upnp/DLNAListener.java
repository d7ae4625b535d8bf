/*
 * Callbacks through which DLNACore reports readiness, renderer and server changes, and search
 * errors.
 */
package com.ralverio.vbox_connect_upnp;

import com.ralverio.vbox_connect_upnp.devices.DLNADevice;

interface DLNAListener {

    void onDLNAInit();

    void onDLNADestroy();

    void onDMRAdded(DLNADevice dev);

    void onDMSAdded(DLNADevice dev);

    void onDMRRemoved(DLNADevice dev);

    void onDMSRemoved(DLNADevice dev);

    void onDLNAError();
}
