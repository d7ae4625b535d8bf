// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;

/**
 * A UPnP root device: identity, type, details, icons and services.
 */
public abstract class Device {

    private final DeviceIdentity identity;
    private final DeviceType type;
    private final DeviceDetails details;
    private final Icon[] icons;
    private final Service[] services;

    protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon[] icons,
                     Service[] services) {
        this.identity = identity;
        this.type = type;
        this.details = details;
        this.icons = icons != null ? icons : new Icon[0];
        this.services = services != null ? services : new Service[0];
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public Icon[] getIcons() {
        return icons;
    }

    /**
     * The first service of the given type, or of a higher version of it; null when there is none.
     */
    public Service findService(ServiceType serviceType) {
        for (Service service : services) {
            if (service.getServiceType().implementsVersion(serviceType)) {
                return service;
            }
        }
        return null;
    }

    /**
     * Friendly name and short type, for log lines.
     */
    public String getDisplayString() {
        String name = details != null && details.getFriendlyName() != null ? details.getFriendlyName() : "";
        String kind = type != null ? type.getType() : "";
        return (name + " " + kind).trim();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + identity.getUdn() + " " + getDisplayString();
    }
}
