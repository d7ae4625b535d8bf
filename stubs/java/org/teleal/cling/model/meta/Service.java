// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.model.meta;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.types.ServiceType;

/**
 * A service from the description's serviceList, with its absolute control URL and the actions
 * its SCPD lists.
 */
public class Service {

    private final ServiceType serviceType;
    private final URL controlURL;
    private final Map<String, Action> actions = new LinkedHashMap<>();

    public Service(ServiceType serviceType, URL controlURL, Action[] actions) {
        this.serviceType = serviceType;
        this.controlURL = controlURL;
        for (Action action : actions) {
            action.setService(this);
            this.actions.put(action.getName(), action);
        }
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public URL getControlURL() {
        return controlURL;
    }

    /**
     * Returns null when the SCPD does not list the action.
     */
    public Action getAction(String name) {
        return actions.get(name);
    }
}
