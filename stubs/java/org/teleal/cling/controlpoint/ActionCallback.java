// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.protocol.SendingAction;

/**
 * An action call: run() posts it to the service's control URL and then calls success, or
 * failure with the HTTP status (null when no response came) and a readable message.
 */
public abstract class ActionCallback implements Runnable {

    protected final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    @Override
    public void run() {
        SendingAction sending = new SendingAction(actionInvocation);
        UpnpResponse response = sending.execute();
        if (sending.getFailure() == null) {
            success(actionInvocation);
        } else {
            String message = "Error: " + sending.getFailure();
            if (response != null) {
                message += " (HTTP response was: " + response.getResponseDetails() + ")";
            }
            failure(actionInvocation, response, message);
        }
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    @Override
    public String toString() {
        return "(ActionCallback) " + actionInvocation;
    }
}
