/*
 * Maps a device reply whose Reply element holds remote access status, left null when absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.RemoteAccessStatus;

import org.simpleframework.xml.Element;

public class RemoteAccessResponse extends VBoxResponse {
    @Element(name = DATA, required = false)
    public RemoteAccessStatus remoteAccessStatus;
}
