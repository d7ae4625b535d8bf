/*
 * Reads the Provider text nested inside the Reply element; a missing Provider leaves the string
 * null.
 */
package com.ralverio.connect.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

public class CableProviderResponse extends VBoxResponse {
    @Path(DATA)
    @Element(name = "Provider", required = false)
    public String provider;
}
