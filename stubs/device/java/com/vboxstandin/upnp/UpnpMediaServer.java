// Stand-in for the VBox device's UPnP MediaServer (SSDP responder and device description), for
// tests and the start command.
package com.vboxstandin.upnp;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A MediaServer with a ContentDirectory service. The app keeps only servers whose UDN starts
 * with "b7531642-0123". presentationUrl (may be null) points at the device's HTTP stand-in. No
 * action is implemented; each is answered with fault 401.
 */
public class UpnpMediaServer extends UpnpDeviceStandIn {

    public static final String UDN_PREFIX = "b7531642-0123";

    private final String presentationUrl;

    public UpnpMediaServer(String ssdpHost, int ssdpPort, String httpHost, int httpPort,
                           String notifyHost, int notifyPort, String udn, String friendlyName,
                           String presentationUrl) {
        super(ssdpHost, ssdpPort, httpHost, httpPort, notifyHost, notifyPort, udn, friendlyName);
        this.presentationUrl = presentationUrl;
    }

    @Override
    protected String deviceType() {
        return "MediaServer";
    }

    @Override
    protected List<ServiceSpec> services() {
        return Collections.singletonList(new ServiceSpec("ContentDirectory", "Browse"));
    }

    @Override
    protected String extraDeviceXml() {
        return "<manufacturer>Stand-in</manufacturer>"
                + "<modelDescription>Network TV tuner</modelDescription>"
                + "<modelName>TV Gateway</modelName>"
                + "<serialNumber>SN-0001</serialNumber>"
                + (presentationUrl != null
                        ? "<presentationURL>" + escape(presentationUrl) + "</presentationURL>" : "");
    }

    @Override
    protected Map<String, String> action(String serviceType, String name, Map<String, String> args)
            throws UpnpFault {
        throw new UpnpFault(401, "Invalid Action");
    }
}
