/*
 * Reads the Country element nested inside Reply as the device location; it stays null when
 * missing.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.Country;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

public class DeviceLocationResponse extends VBoxResponse {
    @Path(DATA)
    @Element(name = "Country", required = false)
    public Country location;
}
