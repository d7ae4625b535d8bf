/*
 * Maps a device reply whose Reply element holds EPG detection status, left null when absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.EpgDetectionStatus;

import org.simpleframework.xml.Element;

public class EpgDetectionStatusResponse extends VBoxResponse {
    @Element(name = VBoxResponse.DATA, required = false)
    public EpgDetectionStatus data;
}
