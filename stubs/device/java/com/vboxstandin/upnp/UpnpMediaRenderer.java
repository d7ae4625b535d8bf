// Stand-in for a network UPnP MediaRenderer (AVTransport), for tests and the start command.
package com.vboxstandin.upnp;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A MediaRenderer with an AVTransport service that takes SetAVTransportURI, Play, Pause, Stop
 * and Seek. Each call is logged (see getLog); when refusing, every call is answered with UPnP
 * fault 501 "Action Failed" instead of an empty response.
 */
public class UpnpMediaRenderer extends UpnpDeviceStandIn {

    private final boolean refusing;

    public UpnpMediaRenderer(String ssdpHost, int ssdpPort, String httpHost, int httpPort,
                             String notifyHost, int notifyPort, String udn, String friendlyName,
                             boolean refusing) {
        super(ssdpHost, ssdpPort, httpHost, httpPort, notifyHost, notifyPort, udn, friendlyName);
        this.refusing = refusing;
    }

    @Override
    protected String deviceType() {
        return "MediaRenderer";
    }

    @Override
    protected List<ServiceSpec> services() {
        return Collections.singletonList(new ServiceSpec("AVTransport",
                "SetAVTransportURI", "Play", "Pause", "Stop", "Seek"));
    }

    @Override
    protected String extraDeviceXml() {
        return "<manufacturer>Stand-in</manufacturer><modelName>Renderer</modelName>";
    }

    @Override
    protected Map<String, String> action(String serviceType, String name, Map<String, String> args)
            throws UpnpFault {
        if (refusing) {
            throw new UpnpFault(501, "Action Failed");
        }
        return Collections.emptyMap();
    }
}
