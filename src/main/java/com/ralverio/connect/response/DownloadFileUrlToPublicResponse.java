/*
 * Maps a device reply whose Reply element holds data for a public download file URL, null when
 * absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.DownloadFileUrlToPublic;

import org.simpleframework.xml.Element;

public class DownloadFileUrlToPublicResponse extends VBoxResponse{
    @Element(name = VBoxResponse.DATA, required = false)
    public DownloadFileUrlToPublic data;
}
