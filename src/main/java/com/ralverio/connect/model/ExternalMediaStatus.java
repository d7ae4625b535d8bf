/*
 * Memory figures for external media: total, used and free amounts plus used and free percentages.
 * They are kept as raw strings from five required elements. Getters and setters wrap the private
 * fields, and toString prints them all.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class ExternalMediaStatus {

    public String getFreeMemPercentage() {
        return freeMemPercentage;
    }

    /**
     * The setters change only this object; nothing ties the percentages to the amounts, so they
     * can disagree after a set.
     */
    public void setFreeMemPercentage(String freeMemPercentage) {
        this.freeMemPercentage = freeMemPercentage;
    }

    public String getUsedMem() {
        return usedMem;
    }

    public void setUsedMem(String usedMem) {
        this.usedMem = usedMem;
    }

    public String getTotalMem() {
        return totalMem;
    }

    public void setTotalMem(String totalMem) {
        this.totalMem = totalMem;
    }

    public String getFreeMem() {
        return freeMem;
    }

    public void setFreeMem(String freeMem) {
        this.freeMem = freeMem;
    }

    public String getUsedMemPercentage() {
        return usedMemPercentage;
    }

    public void setUsedMemPercentage(String usedMemPercentage) {
        this.usedMemPercentage = usedMemPercentage;
    }

    /**
     * The values stay strings, so callers that need numbers must parse them and cope with whatever
     * format the device sends.
     */
    @Element(name = "FreeMemPercentage")
    private String freeMemPercentage;

    @Element(name = "UsedMem")
    private String usedMem;

    @Element(name = "TotalMem")
    private String totalMem;

    @Element(name = "FreeMem")
    private String freeMem;

    @Element(name = "UsedMemPercentage")
    private String usedMemPercentage;

    @Override
    public String toString() {
        return "ExternalMediaStatus{" +
                "freeMemPercentage='" + freeMemPercentage + '\'' +
                ", usedMem='" + usedMem + '\'' +
                ", totalMem='" + totalMem + '\'' +
                ", freeMem='" + freeMem + '\'' +
                ", usedMemPercentage='" + usedMemPercentage + '\'' +
                '}';
    }
}
