/*
 * Maps a device reply whose Reply element holds the recording path, null when absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.RecordingPath;

import org.simpleframework.xml.Element;

public class RecordingPathResponse extends VBoxResponse {
    @Element(name = DATA, required = false)
    public RecordingPath recordingPath;
}
