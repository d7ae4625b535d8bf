/*
 * Maps one XMLTV channel element through Simple XML annotations: a required id attribute, required
 * icon and url elements whose src attributes may be missing, and all display-name elements
 * gathered into one list.
 */
package com.ralverio.connect.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "channel")
public class XmlTvChannel {

    @Attribute
    public String id;

    @Element(name = "icon")
    public Icon icon;

    @Element(name = "url")
    public Url url;

    /**
     * Inline means the display-name entries sit directly inside the channel element, with no
     * wrapping list element.
     */
    @ElementList(inline = true, entry = "display-name")
    public List<String> displayName;

    @Root(name = "icon")
    public static class Icon {
        @Attribute(required = false)
        public String src;
    }

    @Root(name = "url")
    public static class Url {
        @Attribute(required = false)
        public String src;
    }

    /**
     * Reads icon.src and url.src directly, so both nested objects must be set before this is
     * called.
     */
    @Override
    public String toString() {
        return "XmlTvChannel\n" +
                "{id='" + id + "', \n" +
                "icon=\n" + icon.src + ", \n" +
                "url=\n" + url.src + ", \n" +
                "displayName=\n" + displayName +
                '}';
    }
}
