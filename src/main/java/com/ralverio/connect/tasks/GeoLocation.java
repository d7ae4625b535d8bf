package com.ralverio.connect.tasks;

import com.google.gson.annotations.SerializedName;

/**
 * Result of an IP geo-location lookup, read from JSON such as {"country":"Germany"}.
 */
public class GeoLocation {

    @SerializedName("country")
    private String countryName;

    /**
     * English country name, the same form the device's country list uses.
     */
    public String getCountryName() {
        return countryName;
    }
}
