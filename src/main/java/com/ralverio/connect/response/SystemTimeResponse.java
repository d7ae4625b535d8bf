/*
 * Maps a device reply whose Reply element holds the system time.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.Time;

import org.simpleframework.xml.Element;

public class SystemTimeResponse extends VBoxResponse {
    @Element(name = DATA, required = false)
    public Time time;
}
