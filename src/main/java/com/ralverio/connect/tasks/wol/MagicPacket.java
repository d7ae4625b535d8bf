package com.ralverio.connect.tasks.wol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wake-on-LAN magic packet: 6 bytes of 0xFF followed by the MAC address 16 times, sent by UDP.
 */
public class MagicPacket {

    private static final String DEFAULT_BROADCAST = "255.255.255.255";
    private static final String SEPARATOR = ":";

    private static final Pattern MAC_PATTERN = Pattern.compile(
            "^([0-9A-Fa-f]{2})[:-]?([0-9A-Fa-f]{2})[:-]?([0-9A-Fa-f]{2})[:-]?"
                    + "([0-9A-Fa-f]{2})[:-]?([0-9A-Fa-f]{2})[:-]?([0-9A-Fa-f]{2})$");

    /**
     * Accepts "aa:bb:cc:dd:ee:ff", "aa-bb-cc-dd-ee-ff" or "aabbccddeeff" and returns the
     * "AA:BB:CC:DD:EE:FF" form. Throws IllegalArgumentException for anything else.
     */
    public static String cleanMac(String mac) throws IllegalArgumentException {
        Matcher matcher = MAC_PATTERN.matcher(mac == null ? "" : mac.trim());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid MAC address: " + mac);
        }
        StringBuilder cleaned = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            if (i > 1) {
                cleaned.append(SEPARATOR);
            }
            cleaned.append(matcher.group(i).toUpperCase());
        }
        return cleaned.toString();
    }

    /**
     * Sends the packet for mac to ip:port and returns its bytes. A null or empty ip sends to the
     * limited broadcast address.
     */
    public static byte[] send(String mac, String ip, int port) throws IOException, IllegalArgumentException {
        String[] hex = cleanMac(mac).split(SEPARATOR);
        byte[] macBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(hex[i], 16);
        }

        byte[] bytes = new byte[6 + 16 * macBytes.length];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) 0xff;
        }
        for (int i = 6; i < bytes.length; i += macBytes.length) {
            System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
        }

        InetAddress address = InetAddress.getByName(ip == null || ip.isEmpty() ? DEFAULT_BROADCAST : ip);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(bytes, bytes.length, address, port));
        } finally {
            socket.close();
        }
        return bytes;
    }
}
