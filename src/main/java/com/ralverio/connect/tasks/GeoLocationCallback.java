/*
 * Callback interface with one method that receives a GeoLocation result.
 */
package com.ralverio.connect.tasks;

public interface GeoLocationCallback {
    void onGeoLocationResult(GeoLocation geoLocation);
}
