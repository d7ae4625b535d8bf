/*
 * Runs the Cling Android UPnP service that DLNACore binds to, with a configuration whose device
 * registry runs its maintenance pass every 1000 ms.
 */
package com.ralverio.vbox_connect_upnp;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class BrowserUpnpService extends AndroidUpnpServiceImpl {

    private static final int SEARCH_INTERVAL = 1;

    @Override
    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager) {

            @Override
            public int getRegistryMaintenanceIntervalMillis() {
                return 1000;
            }
        };
    }
}
