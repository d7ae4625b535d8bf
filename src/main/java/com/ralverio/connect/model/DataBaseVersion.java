/*
 * A pair of channel and program database version numbers read from required XML elements and
 * compared field by field in equals.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class DataBaseVersion {

    @Element(name = "ChannelsDataBaseVersion")
    public int channelsVersion;

    @Element(name = "ProgramsDataBaseVersion")
    public int programsVersion;

    public static DataBaseVersion createNew() {
        return new DataBaseVersion();
    }

    /**
     * True only when both numbers match. It overloads equals(Object) rather than overriding it,
     * and throws if version is null.
     */
    public boolean equals(DataBaseVersion version) {
        boolean isEqual = false;
        if (this.channelsVersion == version.channelsVersion && this.programsVersion == version.programsVersion) {
            isEqual = true;
        }
        return isEqual;
    }


}
