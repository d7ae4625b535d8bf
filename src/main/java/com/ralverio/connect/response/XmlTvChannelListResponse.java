/*
 * Reads XMLTV channel entries that sit directly under the tv root, without a wrapping element,
 * into one list.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.XmlTvChannel;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class XmlTvChannelListResponse extends VBoxXmlTvResponse {
    @ElementList(empty = false, required = false, inline = true)
    public List<XmlTvChannel> channelList;
}
