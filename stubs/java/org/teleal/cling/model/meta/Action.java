// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.model.meta;

/**
 * An action named in a service's SCPD actionList.
 */
public class Action {

    private final String name;
    private Service service;

    public Action(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Service getService() {
        return service;
    }

    void setService(Service service) {
        this.service = service;
    }
}
