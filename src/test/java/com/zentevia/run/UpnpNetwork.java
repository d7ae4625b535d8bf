package com.zentevia.run;

import com.vboxstandin.DeviceStandIn;
import com.vboxstandin.upnp.UpnpMediaRenderer;
import com.vboxstandin.upnp.UpnpMediaServer;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The local network as far as the app's UPnP goes, for the start command and tests: the VBox
 * device's media server and a media renderer on 127.0.0.1, both answered for by the renderer's
 * SSDP socket, with the app's search pointed there (the cling.ssdp.* properties, read when the
 * app's UPnP service starts). A device found by UPnP is reached at its address on the device's
 * own ports (HTTP control 80, streaming 55555); on 127.0.0.1 these are routed to the device
 * stand-in's port.
 */
public final class UpnpNetwork {

    public static final String SERVER_UDN = UpnpMediaServer.UDN_PREFIX + "-4567-89ab-00000000c0de";
    public static final String RENDERER_UDN = "5a0c2e71-8d3b-4f6a-9c21-00000000beef";
    public static final String SERVER_NAME = "Living Room Tuner";
    public static final String RENDERER_NAME = "Bedroom TV";

    private static final int DEVICE_HTTP_PORT = 80;
    private static final int DEVICE_STREAMING_PORT = 55555;

    public final UpnpMediaServer server;
    public final UpnpMediaRenderer renderer;
    private final ProxySelector before = ProxySelector.getDefault();

    private UpnpNetwork(UpnpMediaServer server, UpnpMediaRenderer renderer) {
        this.server = server;
        this.renderer = renderer;
    }

    /** Starts the media server (for the given device stand-in) and a renderer, refusing every action if asked. */
    public static UpnpNetwork start(DeviceStandIn device, boolean refusingRenderer) throws IOException {
        int listenPort = freeUdpPort();
        UpnpMediaServer server = new UpnpMediaServer("127.0.0.1", 0, "127.0.0.1", 0, "127.0.0.1", listenPort,
                SERVER_UDN, SERVER_NAME, device.getBaseUrl());
        UpnpMediaRenderer renderer = new UpnpMediaRenderer("127.0.0.1", 0, "127.0.0.1", 0, "127.0.0.1",
                listenPort, RENDERER_UDN, RENDERER_NAME, refusingRenderer);
        server.start();
        renderer.start().answerFor(server);
        searchAt(renderer.getSsdpPort(), listenPort);

        UpnpNetwork network = new UpnpNetwork(server, renderer);
        routeDevicePorts(device);
        return network;
    }

    /** Routes the device's own ports at the stand-in's address (HTTP control 80, streaming 55555) to the stand-in's port. */
    public static void routeDevicePorts(DeviceStandIn device) {
        String host = URI.create(device.getBaseUrl()).getHost();
        Proxy toDevice = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, device.getPort()));
        ProxySelector other = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                int port = uri.getPort() == -1 && "http".equals(uri.getScheme()) ? DEVICE_HTTP_PORT : uri.getPort();
                if (host.equals(uri.getHost()) && (port == DEVICE_HTTP_PORT || port == DEVICE_STREAMING_PORT)) {
                    return Collections.singletonList(toDevice);
                }
                return other.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                other.connectFailed(uri, address, e);
            }
        });
    }

    /** Points the app's search at a port of 127.0.0.1 where nothing answers: no device is found. */
    public static void searchNowhere() throws IOException {
        searchAt(freeUdpPort(), freeUdpPort());
    }

    /** Points the app's search at a port out of range: the search cannot be sent. */
    public static void searchFails() throws IOException {
        searchAt(65536, freeUdpPort());
    }

    /** Lets the app's search go where Cling sends it by default again. */
    public static void clearSearch() {
        System.clearProperty(AndroidUpnpServiceConfiguration.SSDP_ADDRESS_PROPERTY);
        System.clearProperty(AndroidUpnpServiceConfiguration.SSDP_PORT_PROPERTY);
        System.clearProperty(AndroidUpnpServiceConfiguration.SSDP_LISTEN_PORT_PROPERTY);
    }

    private static void searchAt(int port, int listenPort) {
        System.setProperty(AndroidUpnpServiceConfiguration.SSDP_ADDRESS_PROPERTY, "127.0.0.1");
        System.setProperty(AndroidUpnpServiceConfiguration.SSDP_PORT_PROPERTY, String.valueOf(port));
        System.setProperty(AndroidUpnpServiceConfiguration.SSDP_LISTEN_PORT_PROPERTY, String.valueOf(listenPort));
    }

    /** The media server says ssdp:byebye and leaves the network. */
    public void serverLeaves() throws IOException {
        server.sendByebye();
        server.stop();
    }

    public void stop() {
        clearSearch();
        ProxySelector.setDefault(before);
        server.stop();
        renderer.stop();
    }

    private static int freeUdpPort() throws IOException {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
