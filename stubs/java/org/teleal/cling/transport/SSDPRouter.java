// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.protocol.RetrieveRemoteDescriptors;
import org.teleal.cling.registry.Registry;

/**
 * SSDP over UDP. M-SEARCH goes out from a unicast socket that also receives the search
 * responses; NOTIFY messages are received on the listen port (joined to the SSDP group when the
 * search address is a multicast address). A response or ssdp:alive of an unknown device starts
 * reading its description; of a known device it restarts its max-age. ssdp:byebye removes it.
 */
public class SSDPRouter {

    private static final Logger log = Logger.getLogger(SSDPRouter.class.getName());
    private static final int DEFAULT_MAX_AGE_SECONDS = 1800;
    private static final Pattern MAX_AGE = Pattern.compile("max-age\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

    private final AndroidUpnpServiceConfiguration configuration;
    private final Registry registry;
    private final ExecutorService executor;
    private final Set<UDN> pending = ConcurrentHashMap.newKeySet();
    private final Object startLock = new Object();
    private boolean started;
    private DatagramSocket searchSocket;
    private MulticastSocket notifySocket;
    private InetAddress group;
    private volatile boolean running = true;

    public SSDPRouter(AndroidUpnpServiceConfiguration configuration, Registry registry, ExecutorService executor) {
        this.configuration = configuration;
        this.registry = registry;
        this.executor = executor;
    }

    /**
     * Opens the sockets on a service thread; a search sent before that waits for it.
     */
    public void start() {
        executor.execute(() -> {
            synchronized (startLock) {
                if (!running) {
                    return;
                }
                try {
                    searchSocket = new DatagramSocket();
                    executor.execute(() -> receive(searchSocket));
                } catch (IOException e) {
                    log.log(Level.WARNING, "Could not open the search socket", e);
                }
                try {
                    InetAddress searchAddress = InetAddress.getByName(configuration.getSearchAddress());
                    notifySocket = new MulticastSocket(configuration.getListenPort());
                    if (searchAddress.isMulticastAddress()) {
                        group = searchAddress;
                        notifySocket.joinGroup(group);
                    }
                    executor.execute(() -> receive(notifySocket));
                } catch (IOException e) {
                    log.log(Level.WARNING, "Could not listen for advertisements", e);
                }
                started = true;
                startLock.notifyAll();
            }
        });
    }

    public void search(String searchTarget, int mxSeconds) {
        DatagramSocket socket;
        synchronized (startLock) {
            while (!started && running) {
                try {
                    startLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            socket = searchSocket;
        }
        if (socket == null) {
            return;
        }
        try {
            String address = configuration.getSearchAddress();
            int port = configuration.getSearchPort();
            String message = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + address + ":" + port + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: " + mxSeconds + "\r\n"
                    + "ST: " + searchTarget + "\r\n\r\n";
            byte[] data = message.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, getSearchDestination()));
        } catch (IOException | RuntimeException e) {
            log.log(Level.WARNING, "Sending M-SEARCH failed", e);
        }
    }

    /**
     * Where M-SEARCH goes. Throws IllegalArgumentException when the configured port is out of
     * range and IllegalStateException when the address does not resolve: no search can be sent.
     */
    public InetSocketAddress getSearchDestination() {
        InetSocketAddress destination = new InetSocketAddress(configuration.getSearchAddress(),
                configuration.getSearchPort());
        if (destination.isUnresolved()) {
            throw new IllegalStateException("Cannot resolve " + configuration.getSearchAddress());
        }
        return destination;
    }

    public void shutdown() {
        running = false;
        synchronized (startLock) {
            startLock.notifyAll();
            if (searchSocket != null) {
                searchSocket.close();
            }
            if (notifySocket != null) {
                if (group != null) {
                    try {
                        notifySocket.leaveGroup(group);
                    } catch (IOException ignored) {
                    }
                }
                notifySocket.close();
            }
        }
    }

    private void receive(DatagramSocket socket) {
        byte[] buf = new byte[8192];
        while (running && !socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                break;
            }
            try {
                received(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                log.log(Level.WARNING, "Invalid SSDP datagram", e);
            }
        }
    }

    void received(String message) {
        String[] lines = message.split("\r?\n");
        if (lines.length == 0) {
            return;
        }
        String startLine = lines[0].trim().toUpperCase(Locale.ROOT);
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.ROOT),
                        lines[i].substring(colon + 1).trim());
            }
        }
        String usn = headers.get("USN");
        if (usn == null || registry.isPaused()) {
            return;
        }
        if (startLine.startsWith("HTTP/1.1 200")) {
            advertised(UDN.valueOf(usn), headers);
        } else if (startLine.startsWith("NOTIFY")) {
            String nts = headers.get("NTS");
            if ("ssdp:alive".equalsIgnoreCase(nts)) {
                advertised(UDN.valueOf(usn), headers);
            } else if ("ssdp:byebye".equalsIgnoreCase(nts)) {
                registry.removeDevice(UDN.valueOf(usn));
            }
        }
    }

    private void advertised(final UDN udn, Map<String, String> headers) {
        int maxAge = DEFAULT_MAX_AGE_SECONDS;
        String cacheControl = headers.get("CACHE-CONTROL");
        if (cacheControl != null) {
            Matcher m = MAX_AGE.matcher(cacheControl);
            if (m.find()) {
                maxAge = Integer.parseInt(m.group(1));
            }
        }
        if (registry.update(udn, maxAge)) {
            return;
        }
        String location = headers.get("LOCATION");
        if (location == null || !pending.add(udn)) {
            return;
        }
        final RemoteDeviceIdentity identity;
        try {
            identity = new RemoteDeviceIdentity(udn, maxAge, new URL(location));
        } catch (IOException e) {
            pending.remove(udn);
            log.warning("Invalid LOCATION " + location);
            return;
        }
        executor.execute(() -> {
            try {
                new RetrieveRemoteDescriptors(registry, identity).run();
            } finally {
                pending.remove(udn);
            }
        });
    }
}
