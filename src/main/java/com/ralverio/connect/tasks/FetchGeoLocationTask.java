package com.ralverio.connect.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up the country of this network's public IP address off the main thread. The callback gets
 * the location on the main thread, or null when the lookup fails or names no country.
 */
public class FetchGeoLocationTask extends AsyncTask<Void, Void, GeoLocation> {

    private static final String TAG = FetchGeoLocationTask.class.getSimpleName();

    public static final String DEFAULT_GEO_LOCATION_URL = "http://ip-api.com/json";

    /**
     * The lookup service. It must answer a GET with JSON holding the country name under "country".
     */
    public static String geoLocationUrl = DEFAULT_GEO_LOCATION_URL;

    private static final int TIMEOUT_MILLIS = 10000;

    private final GeoLocationCallback callback;

    public FetchGeoLocationTask(GeoLocationCallback callback) {
        this.callback = callback;
    }

    @Override
    protected GeoLocation doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(geoLocationUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                GeoLocation location = new Gson().fromJson(reader, GeoLocation.class);
                if (location != null && !TextUtils.isEmpty(location.getCountryName())) {
                    return location;
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.d(TAG, "Geo-location lookup failed: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(GeoLocation geoLocation) {
        super.onPostExecute(geoLocation);
        callback.onGeoLocationResult(geoLocation);
    }
}
