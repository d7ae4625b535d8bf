/*
 * Maps a device reply whose Reply element holds database version data, left null when absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.DataBaseVersion;

import org.simpleframework.xml.Element;

public class DataBaseVersionResponse extends VBoxResponse {
    @Element(name = VBoxResponse.DATA, required = false)
    public DataBaseVersion dataBaseVersion;
}
