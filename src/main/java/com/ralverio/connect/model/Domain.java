/*
 * Maps a domain element: its name attribute plus any Server children listed inline directly under
 * it. The list is null when there are none.
 */
package com.ralverio.connect.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "domain")
public class Domain {

    @Attribute(name = "name")
    public String name;

    @ElementList(inline = true, required = false)
    public List<Server> servers;

}
