/*
 * A country name with its optional list of time zones, parsed by Simple XML from inline TimeZone
 * entries and passed between Android components as a Parcelable.
 */
package com.ralverio.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Country implements Parcelable {

    @Element(name = "Name", required = true)
    public String name;

    /**
     * With inline = true, each TimeZone element sits directly under the country element, with no
     * wrapping list element.
     */
    @ElementList(entry = "TimeZone", required = false, inline = true, type = String.class)
    public List<String> timeZones;

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public Country() {
    }

    public boolean hasTimeZones() {
        return timeZones != null && !timeZones.isEmpty();
    }

    /**
     * This overloads Object.equals rather than overriding it, so code calling equals(Object) still
     * compares by identity. It compares names only and throws if this name is null.
     */
    public boolean equals(Country c) {
        return c != null && name.equals(c.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeStringList(timeZones);
    }

    protected Country(Parcel in) {
        name = in.readString();
        timeZones = in.createStringArrayList();
    }
}
