/*
 * Base mapping for tv-rooted XMLTV replies, reading the optional generator name and url attributes
 * and an optional Error element, each left null when absent.
 */
package com.ralverio.connect.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "tv")
public class VBoxXmlTvResponse {

    @Attribute(name = "generator-info-name", required = false)
    public String infoName;

    @Attribute(name = "generator-info-url", required = false)
    public String infoUrl;

    @Element(name = "Error", required = false)
    public com.ralverio.connect.model.Error error;
}
