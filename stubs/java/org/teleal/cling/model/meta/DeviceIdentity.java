// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

/**
 * A device's UDN and how many seconds an advertisement of it stays valid.
 */
public class DeviceIdentity {

    private final UDN udn;
    private final int maxAgeSeconds;

    public DeviceIdentity(UDN udn, int maxAgeSeconds) {
        this.udn = udn;
        this.maxAgeSeconds = maxAgeSeconds;
    }

    public UDN getUdn() {
        return udn;
    }

    public int getMaxAgeSeconds() {
        return maxAgeSeconds;
    }
}
