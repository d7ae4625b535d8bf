/*
 * Maps a device reply whose Reply element holds the device name, left null when absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.DeviceName;

import org.simpleframework.xml.Element;

public class  DeviceNameResponse extends VBoxResponse {
    @Element(name = DATA, required = false)
    public DeviceName data;
}
