/*
 * Maps a device reply whose Reply element holds CAM support data, left null when absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.QueryCAMSupport;

import org.simpleframework.xml.Element;

public class QueryCAMSupportResponse extends VBoxResponse {
    @Element(name = VBoxResponse.DATA, required = false)
    public QueryCAMSupport data;
}
