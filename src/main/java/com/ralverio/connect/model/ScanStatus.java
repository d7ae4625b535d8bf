/*
 * Holds channel scan progress counts from XML. The scan counts as complete once the scanned count
 * equals the total, for example 40 of 40, whatever number was found.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class ScanStatus {

    @Element(name = "NumOfScannedFrequencies")
    public int scannedFrequencies;

    @Element(name = "TotNumOfFrequencies")
    public int totalFrequencies;

    @Element(name = "NumOfFoundFrequencies")
    public int foundFrequencies;

    public boolean isComplete(){
        return !(scannedFrequencies != totalFrequencies);
    }

}
