/*
 * Reads the Reply element as a list of transcoding entries; the list stays null when Reply is
 * missing.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.Transcoding;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class TranscodingResponse extends VBoxResponse {
    @ElementList(name = DATA, required = false)
    public List<Transcoding> transcodings;
}
