/*
 * One channel entry: ID, Type and LCN come from required attributes, and the channel text comes
 * from the element body.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class Channel {
    @Attribute(name = "ID")
    public String id;

    @Attribute(name = "Type")
    public String type;

    @Attribute(name = "LCN")
    public String lcn;

    @Text
    public String channel;
}
