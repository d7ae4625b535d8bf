/*
 * The current and total sizes reported for a download, both read from required elements.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class DownloadFileUrlToPublic {

    @Element(name = "CurrentSize")
    public Long currentSize;

    @Element(name = "TotalSize")
    public Long totalSize;

}
