/*
 * Carries the optional SupportCAM element value as an unparsed string.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class QueryCAMSupport {

    @Element(name = "SupportCAM" , required = false)
    public String supportCam;

}
