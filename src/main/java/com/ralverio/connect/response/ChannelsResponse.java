/*
 * Reads the Reply element as a list of channel entries, left null when Reply is absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.Channel;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class ChannelsResponse extends VBoxResponse {
    @ElementList(name = DATA, required = false)
    public List<Channel> data;
}
