/*
 * Base mapping for device replies: reads an optional Status element, ignores unknown elements, and
 * gives subclasses the shared Reply element name.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.Status;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "VboxHttpControl", strict = false)
public class VBoxResponse {

    protected static final String DATA = "Reply";

    @Element(name = "Status", required = false)
    public Status status;

    /**
     * A missing Status counts as failure; otherwise only error code 0 succeeds.
     */
    public boolean isSuccessful() {
        return status != null && status.getErrorCode() == 0;
    }
}
