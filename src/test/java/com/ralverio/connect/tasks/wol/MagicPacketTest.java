/*
 * Sends a Wake-on-LAN magic packet through MagicPacket to a UDP socket bound on loopback and
 * compares the bytes received with a packet built by hand. Before sending, it checks that cleanMac
 * turns a dashed, mixed-case address into colon-separated upper case.
 */
package com.ralverio.connect.tasks.wol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class MagicPacketTest {

    @Test
    public void sendsSixFfBytesThenTheMacSixteenTimes() throws Exception {
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // Bounds receive to five seconds, so a packet that never arrives fails the test
            // instead of hanging it.
            receiver.setSoTimeout(5000);
            // as WakeOnLanTask: clean the stored address, then send
            String mac = MagicPacket.cleanMac("00-1a-2B-3c-4d-5e");
            assertEquals("00:1A:2B:3C:4D:5E", mac);
            MagicPacket.send(mac, "127.0.0.1", receiver.getLocalPort());

            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            receiver.receive(packet);
            byte[] received = Arrays.copyOf(packet.getData(), packet.getLength());

            // 102 bytes: six 0xff bytes, then the six MAC bytes repeated sixteen times (6 + 16 ×
            // 6).
            byte[] expected = new byte[102];
            Arrays.fill(expected, 0, 6, (byte) 0xff);
            byte[] macBytes = {0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e};
            for (int i = 6; i < 102; i += 6) {
                System.arraycopy(macBytes, 0, expected, i, 6);
            }
            assertArrayEquals(expected, received);
        }
    }
}
