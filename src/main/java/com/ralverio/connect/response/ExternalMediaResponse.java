/*
 * Maps a device reply whose Reply element holds external media status, left null when absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.ExternalMediaStatus;

import org.simpleframework.xml.Element;

public class ExternalMediaResponse extends VBoxResponse {
    @Element(name = VBoxResponse.DATA, required = false)
    public ExternalMediaStatus mediaStatus;
}
