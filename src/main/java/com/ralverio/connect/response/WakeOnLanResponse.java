/*
 * Maps a device reply whose Reply element holds wake-on-LAN support data.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.WakeOnLanSupport;

import org.simpleframework.xml.Element;

public class WakeOnLanResponse extends VBoxResponse {
    @Element(name = DATA, required = false)
    public WakeOnLanSupport data;
}
