// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.support.avtransport.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * AVTransport Play on instance 0 at normal speed. Subclasses supply failure; success only logs
 * unless overridden.
 */
public abstract class Play extends ActionCallback {

    private static final Logger log = Logger.getLogger(Play.class.getName());

    public Play(Service service) {
        super(new ActionInvocation(service.getAction("Play")));
        getActionInvocation().setInput("InstanceID", 0);
        getActionInvocation().setInput("Speed", "1");
    }

    @Override
    public void success(ActionInvocation invocation) {
        log.fine("Play succeeded");
    }
}
