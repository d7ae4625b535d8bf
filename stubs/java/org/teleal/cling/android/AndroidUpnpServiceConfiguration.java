// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

/**
 * Settings of the UPnP service. Where searches go and where advertisements are heard can be
 * moved with system properties (read when the service starts), for example to reach a responder
 * on 127.0.0.1:
 * <ul>
 * <li>cling.ssdp.address - where M-SEARCH is sent, default the SSDP group 239.255.255.250; the
 * group is joined only when this is a multicast address</li>
 * <li>cling.ssdp.port - port M-SEARCH is sent to, default 1900</li>
 * <li>cling.ssdp.listenPort - port NOTIFY (ssdp:alive / ssdp:byebye) is received on, default 1900</li>
 * </ul>
 */
public class AndroidUpnpServiceConfiguration {

    public static final String SSDP_ADDRESS_PROPERTY = "cling.ssdp.address";
    public static final String SSDP_PORT_PROPERTY = "cling.ssdp.port";
    public static final String SSDP_LISTEN_PORT_PROPERTY = "cling.ssdp.listenPort";

    public static final String IPV4_UPNP_MULTICAST_GROUP = "239.255.255.250";
    public static final int UPNP_MULTICAST_PORT = 1900;

    protected final WifiManager wifiManager;

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * How often the registry drops devices whose max-age has passed.
     */
    public int getRegistryMaintenanceIntervalMillis() {
        return 3000;
    }

    public String getSearchAddress() {
        return System.getProperty(SSDP_ADDRESS_PROPERTY, IPV4_UPNP_MULTICAST_GROUP);
    }

    public int getSearchPort() {
        return Integer.getInteger(SSDP_PORT_PROPERTY, UPNP_MULTICAST_PORT);
    }

    public int getListenPort() {
        return Integer.getInteger(SSDP_LISTEN_PORT_PROPERTY, UPNP_MULTICAST_PORT);
    }
}
