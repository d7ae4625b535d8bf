/*
 * Carries the optional Name element of a device-name response.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class DeviceName {
    @Element(name = "Name", required = false)
    public String deviceName;
}
