/*
 * One frequency entry whose ID, frequency and additional parameters are required attributes kept
 * as strings.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Attribute;

public class Frequency {
    @Attribute(name = "FreqId")
    public String freqId;

    @Attribute(name = "Frequency")
    public String frequency;

    @Attribute(name = "AdditionalParams")
    public String additionalParams;
}
