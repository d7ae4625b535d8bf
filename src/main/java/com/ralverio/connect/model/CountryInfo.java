/*
 * Holds a country's default language, terrestrial type, time zone, DTS value and optional cable
 * provider list as parsed by Simple XML. The values are exposed through getters, and the class is
 * a Parcelable for passing between Android components.
 */
package com.ralverio.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class CountryInfo implements Parcelable {

    @Element(name = "DefaultLanguage", required = true)
    public String defaultLanguage;

    @Element(name = "TerrestrialType", required = true)
    public String terrestrialType;

    @Element(name = "TimeZone", required = true)
    public String timeZone;

    @Element(name = "DTS", required = true)
    public String dts;

    /**
     * An absent CableProviders element leaves this null, and empty = false keeps an empty list
     * from being written out.
     */
    @ElementList(name = "CableProviders", empty = false, required = false)
    public List<String> cableProviders;

    public static final Creator<CountryInfo> CREATOR = new Creator<CountryInfo>() {
        @Override
        public CountryInfo createFromParcel(Parcel in) {
            return new CountryInfo(in);
        }

        @Override
        public CountryInfo[] newArray(int size) {
            return new CountryInfo[size];
        }
    };

    public CountryInfo() {
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }


    public String getTerrestrialType() {
        return terrestrialType;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getDts() {
        return dts;
    }

    public List<String> getCableProviders() {
        return cableProviders;
    }

    /**
     * Restores only the four string fields, so cableProviders is null after a Parcel round trip
     * even if it was set before.
     */
    private CountryInfo(Parcel in) {
        defaultLanguage = in.readString();
        terrestrialType = in.readString();
        timeZone = in.readString();
        dts = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same four strings in the order the Parcel constructor reads them; cableProviders
     * is not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(defaultLanguage);
        parcel.writeString(terrestrialType);
        parcel.writeString(timeZone);
        parcel.writeString(dts);
    }
}
