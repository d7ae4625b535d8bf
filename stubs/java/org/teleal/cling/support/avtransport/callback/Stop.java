// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.support.avtransport.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * AVTransport Stop on instance 0. Subclasses supply failure; success only logs unless overridden.
 */
public abstract class Stop extends ActionCallback {

    private static final Logger log = Logger.getLogger(Stop.class.getName());

    public Stop(Service service) {
        super(new ActionInvocation(service.getAction("Stop")));
        getActionInvocation().setInput("InstanceID", 0);
    }

    @Override
    public void success(ActionInvocation invocation) {
        log.fine("Stop succeeded");
    }
}
