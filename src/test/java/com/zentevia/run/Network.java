package com.zentevia.run;

import com.ralverio.connect.tasks.wol.MagicPacket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local network's broadcast, as far as the app's wake-on-LAN goes: magic packets are recorded
 * here instead of being broadcast. Used with {@code @Config(shadows = Network.class,
 * instrumentedPackages = "com.ralverio.connect.tasks.wol")}.
 */
@Implements(MagicPacket.class)
public class Network {

    private static final List<String> packets = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected static byte[] send(String mac, String ip, int port) {
        packets.add("magic packet for " + MagicPacket.cleanMac(mac) + " to " + ip + ":" + port);
        return new byte[0];
    }

    /** The packets sent since the last call, one line each. */
    public static List<String> takePackets() {
        synchronized (packets) {
            List<String> sent = new ArrayList<>(packets);
            packets.clear();
            return sent;
        }
    }
}
