/*
 * Returns the first non-loopback address of the requested family, in interface order, as an
 * upper-cased string. IPv6 results have any zone suffix after '%' removed.
 */
package com.ralverio.vbox_connect_upnp;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Utilities class
 */
public class Utils {

    /**
     * Extracts device ip
     * @param useIPv4 flag to use IPv4 or IPv6
     * @return device ip address, or an empty string if none was found
     */
    public static String getNetworkIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(
                    NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing affects only IPv6 hex digits and zone names; IPv4 text is
                        // unchanged.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // Example: fe80::1%wlan0 becomes FE80::1%WLAN0 after upper-casing
                                // and is returned as FE80::1.
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Because errors are swallowed, a failure to list interfaces gives the same result as
        // finding no matching address.
        return "";
    }
}
