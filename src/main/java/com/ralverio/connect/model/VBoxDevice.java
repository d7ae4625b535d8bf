/*
 * Models a reachable device as an immutable value built from an address, identifier, name and
 * ports. At construction it derives a base URL whose scheme and port depend on the control port
 * and an HTTPS switch. Static factories either parse an address or use the loopback address. The
 * update methods copy a device through the Builder, change one setting and build a new instance,
 * so the base URL is recomputed each time. Equality and hashing use only ip and udn, so instances
 * that differ in port or mode compare equal.
 */
package com.ralverio.connect.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.Objects;

public class VBoxDevice implements Parcelable {

    /**
     * The default base format omits the port and serves both port 80 and turning a bare host into
     * an http URL; the external format always writes the port.
     */
    private static final String FORMAT_IP_PORT = "%s:%d";
    private static final String FORMAT_BASE_URL_DEFAULT = "%s://%s";
    private static final String FORMAT_BASE_URL_EXTERNAL = "%s://%s:%d";

    private static final String PREFIX_HTTP = "http";
    private static final String PREFIX_HTTPS = "https";

    private static final String LOCAL_DEVICE_IP = "127.0.0.1";

    /**
     * Port 80 is also the fallback for unset or non-positive ports, and 44443 on its own switches
     * the base URL to https.
     */
    private static final int DEFAULT_HTTP_CONTROL_PORT = 80;
    private static final int DEFAULT_HTTPS_CONTROL_PORT = 44443;
    private static final String DEFAULT_STREAMING_PORT = "55555";

    public static VBoxDevice createForm(String ip) {
        // Leads to udn and name both being "VBoxDevice".
        return createForm(ip, "VBoxDevice");
    }

    public static VBoxDevice createForm(String ip, String udn) {
        return createForm(ip, udn, "VBoxDevice", null);
    }

    public static VBoxDevice createForm(String ip, String udn, String name) {
        return createForm(ip, udn, name, null);
    }

    public static VBoxDevice createForm(String ip, String udn, String name, String imgUrl) {
        Uri uri = getDeviceUri(ip);
        return new Builder()
                .setUdn(udn)
                .setName(name)
                .setIp(uri.getHost())
                .setPort(uri.getPort())
                .setRemoteImageUrl(imgUrl)
                .build();
    }

    public static VBoxDevice createLocalDevice() {
        return createLocalDevice("LocalDevice", "Local Device");
    }

    public static VBoxDevice createLocalDevice(String udn, String name) {
        return new VBoxDevice.Builder()
                .setName(name)
                .setUdn(udn)
                .setIp(LOCAL_DEVICE_IP)
                .build();
    }

    /**
     * Each update copies every field through Builder(device), so only the named setting changes.
     */
    public static VBoxDevice updateDeviceStreamingPort(VBoxDevice device, String port) {
        return new Builder(device)
                .setStreamingPort(port)
                .build();
    }

    /**
     * Passing false still leaves https on when the port is 44443, because constructBaseUrl checks
     * the port as well as the flag.
     */
    public static VBoxDevice updateForceDeviceHttps(VBoxDevice device, boolean isForceHttps) {
        return new Builder(device)
                .setForceHttps(isForceHttps)
                .build();
    }

    public static VBoxDevice updateUdpMode(VBoxDevice device, boolean isUdpMode) {
        return new Builder(device)
                .setUdpMode(isUdpMode)
                .build();
    }

    private static Uri getDeviceUri(String ip) {
        String urlString = ip.startsWith("http") ? ip : String.format(FORMAT_BASE_URL_DEFAULT, "http", ip);
        return Uri.parse(urlString);
    }

    /**
     * Builder defaults are name and udn "VBoxDevice", port 80, streaming port 55555, an empty
     * image URL, and https and UDP off. ip has no default and stays null unless set.
     */
    private static class Builder {
        private String ip;
        private String name = "VBoxDevice";
        private String udn = "VBoxDevice";
        private int port = DEFAULT_HTTP_CONTROL_PORT;
        private String streamingPort = DEFAULT_STREAMING_PORT;
        private String remoteImageUrl = "";
        private boolean forceHttps = false;
        private boolean udpMode = false;

        Builder() {
        }

        Builder(VBoxDevice device) {
            this.udn = device.udn;
            this.name = device.name;
            this.ip = device.ip;
            this.port = device.port;
            this.remoteImageUrl = device.remoteImageUrl;
            this.streamingPort = device.streamingPort;
            this.udpMode = device.udpMode;
            // No https flag is stored on the device, so it is recovered from whether the base URL
            // starts with https; a device on https stays on https after any update.
            this.forceHttps = device.isHttpsEnabled();
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setIp(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder setUdn(String udn) {
            this.udn = udn;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setStreamingPort(String streamingPort) {
            this.streamingPort = streamingPort;
            return this;
        }

        public Builder setRemoteImageUrl(String remoteImageUrl) {
            this.remoteImageUrl = remoteImageUrl;
            return this;
        }

        public Builder setForceHttps(boolean forceHttps) {
            this.forceHttps = forceHttps;
            return this;
        }

        public Builder setUdpMode(boolean isUdpMode) {
            this.udpMode = isUdpMode;
            return this;
        }

        public VBoxDevice build() {
            return new VBoxDevice(udn, name, ip, port, streamingPort, remoteImageUrl, forceHttps, udpMode);
        }
    }

    private final String name;
    private final String ip;
    private final String udn;
    private final String baseUrl;
    private final int port;
    /**
     * The main constructor always sets this to ip; only the Parcel constructor can give it another
     * value.
     */
    private final String externalIp;
    private final String streamingPort;
    private final String remoteImageUrl;
    private final boolean udpMode;

    private VBoxDevice(String udn,
                       String name,
                       String ip,
                       int port,
                       String streamingPort,
                       String remoteImageUrl,
                       boolean forceHttps,
                       boolean udpMode) {
        this.udn = udn;
        this.name = name;
        this.ip = ip;
        // A non-positive port, such as the -1 that Uri.getPort returns when no port is given,
        // becomes 80.
        this.port = port <= 0 ? DEFAULT_HTTP_CONTROL_PORT : port;
        this.remoteImageUrl = remoteImageUrl == null ? "" : remoteImageUrl;
        this.streamingPort = streamingPort;
        this.udpMode = udpMode;
        this.externalIp = ip;
        // Runs after ip and port are assigned because constructBaseUrl reads those fields,
        // including the normalised port.
        this.baseUrl = constructBaseUrl(forceHttps);
    }

    private String constructBaseUrl(boolean isForceHttps) {
        String baseUrl;
        if (port == DEFAULT_HTTPS_CONTROL_PORT || isForceHttps) {
            // Locale.US keeps the %d port in ASCII digits whatever the default locale is.
            baseUrl = String.format(Locale.US, FORMAT_BASE_URL_EXTERNAL, PREFIX_HTTPS, ip, port);
        } else if (port == DEFAULT_HTTP_CONTROL_PORT) {
            baseUrl = String.format(FORMAT_BASE_URL_DEFAULT, PREFIX_HTTP, ip);
        } else {
            baseUrl = String.format(Locale.US, FORMAT_BASE_URL_EXTERNAL, PREFIX_HTTP, ip, port);
        }
        return baseUrl;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getUdn() {
        return udn;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return port;
    }

    public String getIpForHttpControl() {
        return port == DEFAULT_HTTP_CONTROL_PORT ? ip : String.format(Locale.US, FORMAT_IP_PORT, ip, port);
    }

    public String getExternalIp() {
        // Falls back to ip when externalIp is null, which can only come from a parcel.
        return externalIp == null ? ip : externalIp;
    }

    public String getStreamingPort() {
        // A null streaming port, possible through setStreamingPort(null) or a parcel, reads as the
        // default 55555.
        return streamingPort == null ? DEFAULT_STREAMING_PORT : streamingPort;
    }

    public String getRemoteImageUrl() {
        return remoteImageUrl;
    }

    public boolean isLocalDevice() {
        return LOCAL_DEVICE_IP.equals(ip);
    }

    /**
     * Any control port other than 80, including 44443, counts as external.
     */
    public boolean isExternalDevice() {
        return port != DEFAULT_HTTP_CONTROL_PORT;
    }

    public boolean isHttpsEnabled() {
        // Derived from the stored base URL, so it reflects both the forced flag and port 44443.
        return baseUrl.startsWith(PREFIX_HTTPS);
    }

    public boolean isUdpMode() {
        return udpMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VBoxDevice vBoxDevice = (VBoxDevice) o;
        // Only ip and udn decide equality, consistent with hashCode below; name, port and modes
        // are ignored.
        return Objects.equals(ip, vBoxDevice.ip) &&
                Objects.equals(udn, vBoxDevice.udn);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, udn);
    }

    @Override
    public String toString() {
        return "VBoxDevice{" +
                "name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", udn='" + udn + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", port=" + port +
                ", externalIp='" + externalIp + '\'' +
                ", streamingPort='" + streamingPort + '\'' +
                ", remoteImageUrl='" + remoteImageUrl + '\'' +
                ", isUdpMode=" + udpMode +
                '}';
    }

    // Parcelable methods

    protected VBoxDevice(Parcel in) {
        // The read order must mirror writeToParcel exactly. baseUrl is taken as written rather
        // than rebuilt, and the port is not normalised here.
        name = in.readString();
        ip = in.readString();
        udn = in.readString();
        baseUrl = in.readString();
        port = in.readInt();
        externalIp = in.readString();
        streamingPort = in.readString();
        remoteImageUrl = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
        udpMode = in.readInt() == 1;
    }

    public static final Creator<VBoxDevice> CREATOR = new Creator<VBoxDevice>() {
        @Override
        public VBoxDevice createFromParcel(Parcel in) {
            return new VBoxDevice(in);
        }

        @Override
        public VBoxDevice[] newArray(int size) {
            return new VBoxDevice[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeString(udn);
        dest.writeString(baseUrl);
        dest.writeInt(port);
        dest.writeString(externalIp);
        dest.writeString(streamingPort);
        dest.writeString(remoteImageUrl);
        dest.writeInt(udpMode ? 1 : 0);
    }
}
