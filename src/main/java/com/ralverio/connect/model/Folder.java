/*
 * Wraps a folder name taken from an element's text content.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Text;

public class Folder {

    @Text
    public String folderName;

    public Folder() {
    }

    public Folder(String folderName) {
        this.folderName = folderName;
    }
}
