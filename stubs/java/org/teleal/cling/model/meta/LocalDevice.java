// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

/**
 * A device hosted by this process. The stand-in hosts none, so the registry never reports one.
 */
public class LocalDevice extends Device {

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details) {
        super(identity, type, details, null, null);
    }
}
