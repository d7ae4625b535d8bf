/*
 * Holds a storage medium name and a path read from the Media and Path XML elements, and tells
 * whether they name the USB medium at the root.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class RecordingPath {

    public static final String MEDIA_USB = "USB";
    public static final String MEDIA_NETWORK = "Network";
    public static final String MEDIA_SDCARD = "SDCard";

    public static final String MEDIA_ROOT = "/";

    @Element(name = "Media")
    public String mediaName;

    @Element(name = "Path")
    public String path;

    /**
     * The medium is compared without case but the path must be exactly "/", so "usb" with "/" is
     * default and "USB" with "" is not.
     */
    public boolean isDefaultMedia() {
        return MEDIA_USB.equalsIgnoreCase(mediaName) && MEDIA_ROOT.equals(path);
    }

}
