/*
 * Reads the Reply element as a list of frequency entries; the list stays null when Reply is
 * missing.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.Frequency;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class LockedFreqResponse extends VBoxResponse{
    @ElementList(name = VBoxResponse.DATA, required = false)
    public List<Frequency> data;
}
