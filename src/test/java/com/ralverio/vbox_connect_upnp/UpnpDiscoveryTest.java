/*
 * Drives the app's UPnP client, VBoxConnectUpnp, against UpnpMediaServer and UpnpMediaRenderer
 * devices on 127.0.0.1. Each test starts a device first. startUpnp then sets the SSDP address,
 * port and listen port system properties from it, builds BrowserUpnpService and registers its
 * binder with the shadow application. connect idles the main looper to deliver the service
 * connection and start the search. Listener callbacks push devices onto blocking queues that the
 * tests poll with a timeout. tearDown undoes each step, including the process-wide system
 * properties.
 */
package com.ralverio.vbox_connect_upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ralverio.vbox_connect_upnp.devices.DMRDevice;
import com.ralverio.vbox_connect_upnp.devices.DMSDevice;
import com.vboxstandin.upnp.UpnpDeviceStandIn;
import com.vboxstandin.upnp.UpnpMediaRenderer;
import com.vboxstandin.upnp.UpnpMediaServer;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;

/**
 * UPnP discovery and renderer control through VBoxConnectUpnp and DLNACore, against SSDP
 * stand-ins on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpnpDiscoveryTest {

    private static final String SERVER_UDN = "b7531642-0123-4567-89ab-00000000c0de";
    private static final String RENDERER_UDN = "5a0c2e71-8d3b-4f6a-9c21-00000000beef";
    private static final String STREAM = "http://127.0.0.1:55555/live/1.ts";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks put devices here, and poll with a timeout lets a test wait for a callback
     * without a busy loop.
     */
    private final BlockingQueue<Object> added = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> removed = new LinkedBlockingQueue<>();
    private ServiceController<BrowserUpnpService> service;
    private VBoxConnectUpnp upnp;
    private UpnpDeviceStandIn device;

    @After
    public void tearDown() {
        // The client is terminated before its service is destroyed and the device stopped, and
        // each step is skipped when a test never created it.
        if (upnp != null) {
            upnp.terminate();
        }
        if (service != null) {
            service.destroy();
        }
        if (device != null) {
            device.stop();
        }
        // These properties are global to the JVM, so leaving them set would send discovery in
        // later tests to a port that is closed.
        System.clearProperty(AndroidUpnpServiceConfiguration.SSDP_ADDRESS_PROPERTY);
        System.clearProperty(AndroidUpnpServiceConfiguration.SSDP_PORT_PROPERTY);
        System.clearProperty(AndroidUpnpServiceConfiguration.SSDP_LISTEN_PORT_PROPERTY);
    }

    @Test
    public void mediaServerIsListedWithItsNameAndDroppedAfterByebye() throws Exception {
        // The same free port is handed to the server and, through startUpnp, to the client as its
        // SSDP listen port.
        int listenPort = freeUdpPort();
        device = new UpnpMediaServer("127.0.0.1", 0, "127.0.0.1", 0, "127.0.0.1", listenPort,
                SERVER_UDN, "Living room tuner", null).start();
        // startUpnp reads device.getSsdpPort(), so the device must already be started and assigned
        // to the field.
        startUpnp(listenPort);
        upnp.setDmsListener(new VBoxConnectUpnp.DmsDeviceListener() {
            @Override
            public void onDmsDeviceAdded(DMSDevice d) {
                added.add(d);
            }

            @Override
            public void onDmsDeviceRemoved(DMSDevice d) {
                removed.add(d);
            }
        });
        connect();

        // A null result means five seconds passed without onDmsDeviceAdded being called.
        DMSDevice found = (DMSDevice) added.poll(5, TimeUnit.SECONDS);
        assertNotNull("server not found", found);
        assertEquals("Living room tuner", found.getFriendlyName());
        assertEquals(SERVER_UDN, found.getUdn());
        assertEquals("127.0.0.1", found.getIp());
        // The expected icon URL depends on the HTTP port the device reports after it has started.
        assertEquals("http://127.0.0.1:" + device.getHttpPort() + "/icon.png", found.getRemoteImageUrl());
        assertEquals(Collections.singletonList(found), upnp.getDMSList());

        // After the byebye announcement the client must call onDmsDeviceRemoved and leave
        // getDMSList empty.
        device.sendByebye();
        DMSDevice gone = (DMSDevice) removed.poll(5, TimeUnit.SECONDS);
        assertNotNull("server not removed", gone);
        assertEquals(SERVER_UDN, gone.getUdn());
        assertTrue(upnp.getDMSList().isEmpty());
    }

    @Test
    public void playOnRendererSetsTheUriThenPlays() throws Exception {
        UpnpMediaRenderer renderer = findRenderer(false);

        // The renderer's log fills after playOnDMR returns, so the test waits for two logged
        // actions before checking their order: the URI first, then Play.
        assertTrue(upnp.playOnDMR(RENDERER_UDN, STREAM));
        waitFor(() -> actions(renderer).size() >= 2);
        assertEquals(Arrays.asList(
                "SetAVTransportURI InstanceID=0 CurrentURI=" + STREAM + " CurrentURIMetaData=",
                "Play InstanceID=0 Speed=1"), actions(renderer));
    }

    @Test
    public void refusedUriGivesFailureAndNoPlay() throws Exception {
        UpnpMediaRenderer renderer = findRenderer(true);

        assertTrue(upnp.playOnDMR(RENDERER_UDN, STREAM));
        // With refusing set, the renderer rejects SetAVTransportURI. The test waits for DLNACore
        // to log the failure, then sleeps 200 ms so that any Play sent afterwards would have time
        // to reach the log.
        waitFor(() -> ShadowLog.getLogsForTag("DLNACore").stream()
                .anyMatch(l -> l.msg.startsWith("avTransportURI::failure")));
        Thread.sleep(200);
        assertEquals(Collections.singletonList(
                "SetAVTransportURI InstanceID=0 CurrentURI=" + STREAM + " CurrentURIMetaData="),
                actions(renderer));
    }

    /**
     * Starts a renderer, where refusing makes it reject the transport URI, then starts the client
     * and registers the DMR listener. It returns the renderer once it has been found under the
     * name "Bedroom TV".
     */
    private UpnpMediaRenderer findRenderer(boolean refusing) throws Exception {
        int listenPort = freeUdpPort();
        UpnpMediaRenderer renderer = new UpnpMediaRenderer("127.0.0.1", 0, "127.0.0.1", 0,
                "127.0.0.1", listenPort, RENDERER_UDN, "Bedroom TV", refusing);
        device = renderer.start();
        startUpnp(listenPort);
        // The listener is set before connect, which starts the search, so the add callback has
        // somewhere to go.
        upnp.setDmrListener(new VBoxConnectUpnp.DmrDeviceListener() {
            @Override
            public void onDmrDeviceAdded(DMRDevice d) {
                added.add(d);
            }

            @Override
            public void onDmrDeviceRemoved(DMRDevice d) {
                removed.add(d);
            }
        });
        connect();
        DMRDevice found = (DMRDevice) added.poll(5, TimeUnit.SECONDS);
        assertNotNull("renderer not found", found);
        assertEquals("Bedroom TV", found.getFriendlyName());
        return renderer;
    }

    /** Points the search at the stand-in, creates the UPnP service and the app's client. */
    private void startUpnp(int listenPort) {
        System.setProperty(AndroidUpnpServiceConfiguration.SSDP_ADDRESS_PROPERTY, "127.0.0.1");
        System.setProperty(AndroidUpnpServiceConfiguration.SSDP_PORT_PROPERTY,
                String.valueOf(device.getSsdpPort()));
        System.setProperty(AndroidUpnpServiceConfiguration.SSDP_LISTEN_PORT_PROPERTY,
                String.valueOf(listenPort));
        service = Robolectric.buildService(BrowserUpnpService.class).create();
        // Robolectric does not bind real services; this tells the shadow application which binder
        // to hand back when the client binds BrowserUpnpService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BrowserUpnpService.class), service.get().onBind(new Intent()));
        upnp = VBoxConnectUpnp.getInstance(app);
    }

    /** Delivers the service connection, which starts the search. */
    private static void connect() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drops the discovery and description lines (M-SEARCH and GET) from the device log, leaving
     * the control actions in the order they arrived.
     */
    private static List<String> actions(UpnpDeviceStandIn d) {
        return d.getLog().stream()
                .filter(l -> !l.startsWith("M-SEARCH") && !l.startsWith("GET"))
                .collect(Collectors.toList());
    }

    /**
     * Checks every 20 ms and fails with "timed out" once five seconds pass without the condition
     * holding.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Binds port 0 to learn a free UDP port number, then closes the socket so the caller can hand
     * that number on.
     */
    private static int freeUdpPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }
}
