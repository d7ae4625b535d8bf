/*
 * Reads the Reply element as a list of media entries, left null when Reply is absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.Media;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class MediaListResponse extends VBoxResponse {
    @ElementList(name = DATA, required = false)
    public List<Media> mediaList;
}
