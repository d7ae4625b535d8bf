/*
 * Maps a device reply whose Reply element holds scan status, left null when absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.ScanStatus;

import org.simpleframework.xml.Element;

public class ScanStatusResponse extends VBoxResponse {
    @Element(name = DATA, required = false)
    public ScanStatus data;
}
