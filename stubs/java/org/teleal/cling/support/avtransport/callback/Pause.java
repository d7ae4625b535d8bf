// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.support.avtransport.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * AVTransport Pause on instance 0. Subclasses supply failure; success only logs unless
 * overridden.
 */
public abstract class Pause extends ActionCallback {

    private static final Logger log = Logger.getLogger(Pause.class.getName());

    public Pause(Service service) {
        super(new ActionInvocation(service.getAction("Pause")));
        getActionInvocation().setInput("InstanceID", 0);
    }

    @Override
    public void success(ActionInvocation invocation) {
        log.fine("Pause succeeded");
    }
}
