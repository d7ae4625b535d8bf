/*
 * Maps a device reply whose Reply element holds software update requirement data.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.SwUpdateRequired;

import org.simpleframework.xml.Element;

public class SwUpdateRequiredResponse extends  VBoxResponse {
    @Element(name = DATA, required = false)
    public SwUpdateRequired data;
}
