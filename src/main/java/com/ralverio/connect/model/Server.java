/*
 * Reads the text content of an XML element into serverName through the Text annotation.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Text;

public class Server {

    @Text
    public String serverName;

}
