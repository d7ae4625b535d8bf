/*
 * Counts of full and short detections, their failures and transponders, plus IsInDetection kept as
 * its raw string; every element is required.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class EpgDetectionStatus {
    @Element(name = "FullyDetected")
    public int fullyDetected;

    @Element(name = "ShortDetected")
    public int shortDetected;

    @Element(name = "FullDetectionFailed")
    public int fullDetectionFailed;

    @Element(name = "ShortDetectionFailed")
    public int shortDetectionFailed;

    @Element(name = "Transponders")
    public int transponders;

    @Element(name = "IsInDetection")
    public String isInDetection;
}
