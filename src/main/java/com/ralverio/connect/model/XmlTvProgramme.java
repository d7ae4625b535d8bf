/*
 * Maps one XMLTV programme element: the channel, start and stop attributes and the title are
 * required, while description, category and rating may be absent and then stay null. Each nested
 * class pairs optional attributes with the element's text, except Rating, whose value is a child
 * element.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "programme")
public class XmlTvProgramme {

    /**
     * Matched against XmlTvChannel.id when XmlTvSelection groups programmes by channel.
     */
    @Attribute
    public String channel;

    /**
     * Start and stop stay raw attribute strings; nothing here parses them into times.
     */
    @Attribute
    public String start;

    @Attribute
    public String stop;

    @Element
    public Title title;

    @Element(name = "desc", required = false)
    public Description description;

    @Element(required = false)
    public Category category;

    @Element(required = false)
    public Rating rating;

    @Root(name = "title")
    public static class Title {
        @Attribute(required = false)
        public String lang;

        @Text
        public String title;
    }

    @Root(name = "desc")
    public static class Description {
        @Attribute(required = false)
        public String lang;

        @Text
        public String description;
    }

    @Root(name = "category")
    public static class Category {
        @Attribute(required = false)
        public String lang;

        @Text
        public String category;
    }

    @Root(name = "rating")
    public static class Rating {
        @Attribute(required = false)
        public String system;

        @Element
        public String value;
    }

}
