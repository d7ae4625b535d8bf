/*
 * Maps a device reply whose Reply element holds port forwarding support data, null when absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.PortForwardingSupport;

import org.simpleframework.xml.Element;

public class PortForwardingSupportResponse extends VBoxResponse {
    @Element(name = DATA, required = false)
    public PortForwardingSupport support;
}
