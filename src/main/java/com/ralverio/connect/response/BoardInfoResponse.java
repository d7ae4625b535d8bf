/*
 * Maps a device reply whose Reply element holds board information, left null when Reply is absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.BoardInfo;

import org.simpleframework.xml.Element;

public class BoardInfoResponse extends VBoxResponse {
    @Element(name = VBoxResponse.DATA, required = false)
    public BoardInfo boardInfo;
}
