/*
 * Reads the Reply element as a list of folder entries; the list stays null when Reply is missing.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.Folder;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class MediaDirectoriesResponse extends VBoxResponse {
    @ElementList(name = DATA, required = false)
    public List<Folder> folderList;
}
