/*
 * A programme title text with an optional lang attribute, read through getters; getLang returns
 * null when the attribute is absent.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class ProgrammeTitle {

    @Text
    private String value;

    @Attribute(name = "lang", required = false)
    private String lang;

    public String getLang() {
        return lang;
    }

    public String getValue() {
        return value;
    }
}
