/*
 * Reads an XMLTV document whose channel and programme entries sit directly under the tv root
 * without wrapping elements, collecting them into one list per entry class.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.XmlTvChannel;
import com.ralverio.connect.model.XmlTvProgramme;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class XmlTvSelectionResponse extends VBoxXmlTvResponse {

    @ElementList(empty = false, required = false, inline = true)
    public List<XmlTvChannel> channelList;

    @ElementList(empty = false, required = false, inline = true)
    public List<XmlTvProgramme> programmeList;
}
