// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

/**
 * A device found on the network. Before its description is read it has only an identity.
 */
public class RemoteDevice extends Device {

    public RemoteDevice(RemoteDeviceIdentity identity) {
        this(identity, null, null, null, null);
    }

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceType type, DeviceDetails details,
                        Icon[] icons, Service[] services) {
        super(identity, type, details, icons, services);
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return (RemoteDeviceIdentity) super.getIdentity();
    }
}
