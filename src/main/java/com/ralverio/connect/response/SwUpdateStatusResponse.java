/*
 * Maps a device reply whose Reply element holds software update status data.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.SwUpdateStatus;

import org.simpleframework.xml.Element;

public class SwUpdateStatusResponse extends  VBoxResponse {
    @Element(name = DATA, required = false)
    public SwUpdateStatus data;
}
