// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;

/**
 * One call of an action: its input arguments in the order they are sent.
 */
public class ActionInvocation {

    private final Action action;
    private final Map<String, String> input = new LinkedHashMap<>();

    public ActionInvocation(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    /**
     * A null value is sent as an empty argument.
     */
    public void setInput(String argumentName, Object value) {
        input.put(argumentName, value != null ? value.toString() : "");
    }

    public Map<String, String> getInput() {
        return input;
    }
}
