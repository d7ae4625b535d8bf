/*
 * Wraps a media name taken from an element's text content.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Text;

public class Media {

    @Text
    public String mediaName;

    public Media() {
    }

    public Media(String mediaName) {
        this.mediaName = mediaName;
    }
}
