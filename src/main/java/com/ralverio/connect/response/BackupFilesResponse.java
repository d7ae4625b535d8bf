/*
 * Maps a device reply whose Reply element carries backup file data; the field stays null when
 * Reply is missing.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.BackupFilesData;

import org.simpleframework.xml.Element;

public class BackupFilesResponse extends VBoxResponse{
    @Element(name = VBoxResponse.DATA, required = false)
    public BackupFilesData data;
}
