// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Registry changes. Calls arrive one at a time on the registry's own thread, not the main thread.
 */
public interface RegistryListener {

    /**
     * A device was heard of; device has only its identity while its description is read.
     */
    void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device);

    /**
     * Reading the description of device (identity only) failed.
     */
    void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex);

    void remoteDeviceAdded(Registry registry, RemoteDevice device);

    /**
     * Sent on ssdp:byebye and when a device's max-age runs out without a new advertisement.
     */
    void remoteDeviceRemoved(Registry registry, RemoteDevice device);

    void localDeviceAdded(Registry registry, LocalDevice device);

    void localDeviceRemoved(Registry registry, LocalDevice device);
}
