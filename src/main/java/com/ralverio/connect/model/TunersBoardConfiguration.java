/*
 * Describes the tuner board's RF configuration: the current RF type string and the list of
 * supported types, read from XML or restored from a Parcel. Support checks match each listed entry
 * by prefix, while the current-type checks match the single current value by substring. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.ralverio.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class TunersBoardConfiguration implements Parcelable {

    public static final String TYPE_DVBC = "DVBC";
    public static final String TYPE_DVBT = "DVBT";
    public static final String TYPE_ATSC = "ATSC";
    public static final String TYPE_ISDBT = "ISDBT";

    @Retention(RetentionPolicy.SOURCE)
    public @interface TunerType {
    }

    @Element(name = "CurrentBoardRFType")
    public String currentBoardRFType;

    @ElementList(name = "SupportedRFTypes", empty = false)
    public List<String> supportedRFTypes;

    public TunersBoardConfiguration() {
    }

    public String getCurrentBoardRFType() {
        return currentBoardRFType;
    }

    public List<String> getSupportedRFTypes() {
        return supportedRFTypes;
    }

    /**
     * Prefix match: with a listed entry "DVBT2", asking for "DVBT" returns true, but asking for
     * "T2" does not. An empty list returns false.
     */
    public boolean hasSupportedType(String tunerType) {
        for (String type : supportedRFTypes) {
            if (type.startsWith(tunerType)) {
                return true;
            }
        }

        return false;
    }

    public boolean isCurrentATSC() {
        return isCurrentTuner("ATSC");
    }

    public boolean isCurrentDVBT() {
        return isCurrentTuner("DVBT");
    }

    public boolean isCurrentDVBC() {
        return isCurrentTuner("DVBC");
    }

    public boolean isCurrentISDBT() {
        return isCurrentTuner("ISDBT");
    }

    /**
     * Substring match, so a current type of "DVBT2" also counts as DVBT, and "xATSC" counts as
     * ATSC.
     */
    private boolean isCurrentTuner(String tunerType) {
        return currentBoardRFType.contains(tunerType);
    }

    private TunersBoardConfiguration(Parcel in) {
        currentBoardRFType = in.readString();
        // Restores the list as a new ArrayList of strings, matching the writeStringList call
        // below.
        supportedRFTypes = in.createStringArrayList();
    }

    public static final Creator<TunersBoardConfiguration> CREATOR = new Creator<TunersBoardConfiguration>() {
        @Override
        public TunersBoardConfiguration createFromParcel(Parcel in) {
            return new TunersBoardConfiguration(in);
        }

        @Override
        public TunersBoardConfiguration[] newArray(int size) {
            return new TunersBoardConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentBoardRFType);
        dest.writeStringList(supportedRFTypes);
    }
}
