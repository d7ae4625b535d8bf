/*
 * Maps a device reply whose Reply element holds recording status, left null when absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.RecordingStatus;

import org.simpleframework.xml.Element;

public class RecordingStatusResponse extends VBoxResponse {
    @Element(name = DATA, required = false)
    public RecordingStatus record;
}
