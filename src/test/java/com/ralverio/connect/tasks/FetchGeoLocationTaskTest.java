/*
 * Runs FetchGeoLocationTask against a JDK HttpServer on a free loopback port by pointing the
 * task's static geoLocationUrl at it. The test then pumps the Robolectric main looper until the
 * callback fires and checks the country name parsed from the JSON body. The URL is shared static
 * state, so tearDown puts the default back.
 */
package com.ralverio.connect.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FetchGeoLocationTaskTest {

    private HttpServer server;

    @After
    public void tearDown() {
        // The field is static, so without this reset later tests would still call a server that
        // has been stopped.
        FetchGeoLocationTask.geoLocationUrl = FetchGeoLocationTask.DEFAULT_GEO_LOCATION_URL;
        server.stop(0);
    }

    @Test
    public void lookupYieldsTheCountryName() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/geo", exchange -> {
            byte[] body = "{\"country\":\"Germany\",\"countryCode\":\"DE\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        FetchGeoLocationTask.geoLocationUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/geo";

        AtomicBoolean called = new AtomicBoolean();
        AtomicReference<GeoLocation> result = new AtomicReference<>();
        // as GatheringDeviceInfoPresenter.fetchDeviceGeoLocation
        new FetchGeoLocationTask(location -> {
            result.set(location);
            called.set(true);
        }).execute();

        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so that
        // a result posted to the main thread gets delivered.
        for (int i = 0; i < 500 && !called.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(called.get());
        assertEquals("Germany", result.get().getCountryName());
    }
}
