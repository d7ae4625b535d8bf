/*
 * Maps a streaming status reply that has an optional channelId element at root level beside
 * Status, plus the Reply payload.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.ChannelStreamingStatus;

import org.simpleframework.xml.Element;

public class ChannelStreamingStatusResponse extends VBoxResponse {

    @Element(required = false)
    public String channelId;

    @Element(name = DATA, required = false)
    public ChannelStreamingStatus data;
}
