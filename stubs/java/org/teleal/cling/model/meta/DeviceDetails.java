// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.model.meta;

import java.net.URL;

/**
 * Values from a device description. baseURL is the description's URLBase and is null when the
 * description has none.
 */
public class DeviceDetails {

    private final URL baseURL;
    private final String friendlyName;
    private final ModelDetails modelDetails;
    private final String serialNumber;

    public DeviceDetails(URL baseURL, String friendlyName, ModelDetails modelDetails, String serialNumber) {
        this.baseURL = baseURL;
        this.friendlyName = friendlyName;
        this.modelDetails = modelDetails;
        this.serialNumber = serialNumber;
    }

    public URL getBaseURL() {
        return baseURL;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public ModelDetails getModelDetails() {
        return modelDetails;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
