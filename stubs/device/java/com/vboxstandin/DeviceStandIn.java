/*
 * Stand-in for the network TV tuner/gateway ("the VBox device") that the app controls over HTTP:
 * its HttpControl API (/cgi-bin/HttpControl/HttpControlApp?OPTION=1&Method=...), XMLTV sections,
 * /pub/config/tuners.xml, the ManageApp and QuickSetup web pages, channel streams, recording files,
 * plus the app-update JSON and a geolocation lookup that the app fetches from elsewhere. It answers
 * from its own state (channels from stubs/device/resources/vboxstandin, a clock, records, settings),
 * as the app's requests and parsers expect them. Run by tests, or by hand through main(port).
 */
package com.vboxstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.vboxstandin.StandInData.Channel;
import com.vboxstandin.StandInData.Country;
import com.vboxstandin.StandInData.Programme;
import com.vboxstandin.StandInData.Rec;
import com.vboxstandin.StandInData.Series;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class DeviceStandIn {

    public static final String CONTROL_PATH = "/cgi-bin/HttpControl/HttpControlApp";
    /** The app-update descriptor: {appId, version, forceUpdate}. */
    public static final String APP_UPDATE_PATH = "/versions/apps/app.update.json";
    public static final String GEO_PATH = "/geo";

    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;
    private static final int GUIDE_DAYS = 3;
    private static final int SCAN_FREQUENCIES = 10;
    /** Bytes a recording grows by each second (10 transport-stream packets). */
    private static final long BYTES_PER_SECOND = 10 * 188;
    private static final long UPDATE_FILE_SIZE = 48L * 1024 * 1024;
    private static final long MMI_WAIT_MS = 2000;
    private static final DateTimeFormatter XMLTV_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z", Locale.US);
    private static final DateTimeFormatter DIGITS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.US);
    private static final String[] DAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private HttpServer server;
    /** The loopback address the server listens on. */
    private String host = "127.0.0.1";
    private ExecutorService executor;
    private final List<String> log = new CopyOnWriteArrayList<>();

    // channels: what the tuner can receive (the data file plus addChannel), and what it has scanned
    private final List<Channel> air = StandInData.readChannels();
    private final List<Channel> channels = new ArrayList<>();
    private final List<Country> countries = StandInData.readCountries();
    private final List<Programme> programmes = new ArrayList<>();
    private LocalDate guideDay;
    private int channelsVersion = 1;
    private int programsVersion = 1;

    private long clockOffset;

    private final Map<Integer, Rec> records = new TreeMap<>();
    private final Map<Integer, Series> series = new TreeMap<>();
    private int nextId = 1;

    // settings
    private String deviceName;
    private String locationCountry;
    private String locationTimeZone;
    private String geoCountry;
    private String cableProvider;
    private String rfType;
    private final List<String> supportedRfTypes = new ArrayList<>();
    private String recordingMedia;
    private String recordingPath;
    private final List<String> mediaList = new ArrayList<>();
    private final Map<String, TreeSet<String>> folders = new LinkedHashMap<>();
    private long totalMb = 500_000;
    private long baseUsedMb = 120_000;
    private boolean wakeOnLan = true;
    private String productType = "GW-2T";
    private boolean episodeCrids;
    private String softwarePrefix = "GW.";
    private boolean standby;
    private boolean tunersBlocked;
    private final Map<String, int[]> remotePorts = new LinkedHashMap<>();
    private boolean portForwardingSupported = true;
    private String badSignalChannel;
    private int failingSection;
    private String activeChannel;

    // scan and EPG detection
    private boolean scanning;
    private int scanTotal;
    private int scanScanned;
    private final List<Integer> lockedFreqs = new ArrayList<>();
    private boolean epgDetecting;
    private int epgTransponders;
    private int epgShort;
    private int epgFull;

    // backups: name -> snapshot, newest last
    private final Map<String, List<Channel>> channelsBackups = new LinkedHashMap<>();
    private final Map<String, String[]> setupBackups = new LinkedHashMap<>();

    // software update
    private String softwareVersion = "2.66.2";
    private String latestVersion = "2.66.4";
    private boolean updateAvailable;
    private boolean downloadStalled;
    private boolean installFails;
    private String downloadUrl;
    private long downloadSize;
    private boolean updating;
    private int updateProgress;
    private String updateDescription = "Idle";

    // app update
    private String appVersion = "1.0.0";
    private boolean appForceUpdate;

    // CAM MMI events waiting for a poll
    private final Deque<String> mmiEvents = new ArrayDeque<>();
    private int mmiMsgId;

    public DeviceStandIn() {
        resetSettings();
        channels.addAll(air);
        buildGuide();
    }

    // ------------------------------------------------------------------ server

    /** Starts on 127.0.0.1 (or the address start(host, port) gave); port 0 takes any free port. */
    public DeviceStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "device-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        synchronized (this) {
            // streams are served by this server itself
            remotePorts.get("RemoteAccessStreaming")[0] = getPort();
        }
        return this;
    }

    /**
     * Starts on another loopback address, e.g. 127.0.0.2: the app takes only 127.0.0.1 for the device
     * it runs on, so there the stand-in is a device on the network.
     */
    public DeviceStandIn start(String host, int port) throws IOException {
        this.host = host;
        return start(port);
    }

    /** Sends the device a control method as another client of it does (logged as any request), and gives its reply. */
    public String control(String method) throws IOException {
        try (InputStream in = new URL(getBaseUrl() + CONTROL_PATH + "?OPTION=1&Method=" + method).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + host + ":" + getPort();
    }

    /** Every request line ("GET /path?query") in arrival order; the caller may read and clear it. */
    public List<String> getLog() {
        return log;
    }

    public static void main(String[] args) throws IOException {
        DeviceStandIn device = new DeviceStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(device.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        log.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, List<String>> params = parseQuery(query);
        try {
            if (path.equals(CONTROL_PATH)) {
                String reply;
                synchronized (this) {
                    standby = false;
                    advance();
                    reply = control(params);
                }
                send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/pub/config/tuners.xml")) {
                sendTuners(exchange);
            } else if (path.equals("/cgi-bin/ManageApp/ManageApp")) {
                sendPage(exchange, manageAppPage(params));
            } else if (path.startsWith("/updates/notes-")) {
                sendPage(exchange, "<h1>Release notes</h1><p>Software " + esc(latestVersion) + ": faster channel scan.</p>");
            } else if (path.equals("/cgi-bin/QuickSetup/QuickSetupApp")) {
                sendPage(exchange, quickSetupPage(params));
            } else if (path.equals("/stream")) {
                sendStream(exchange, first(params, "ChannelID"));
            } else if (path.startsWith("/recordings/") && path.endsWith(".ts")) {
                sendRecording(exchange, path.substring("/recordings/".length(), path.length() - 3));
            } else if (path.startsWith("/logo/") && path.endsWith(".png")) {
                sendLogo(exchange, path.substring("/logo/".length(), path.length() - 4));
            } else if (path.equals(APP_UPDATE_PATH)) {
                String json;
                synchronized (this) {
                    json = "{\"appId\":\"com.quanoto\",\"version\":\"" + appVersion + "\",\"forceUpdate\":" + appForceUpdate + "}";
                }
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(GEO_PATH)) {
                String json;
                synchronized (this) {
                    Country country = country(geoCountry);
                    json = "{\"country\":\"" + country.name + "\",\"countryCode\":\"" + country.iso + "\"}";
                }
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendPage(HttpExchange exchange, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Device</title></head><body>"
                + body + "</body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Percent-decoding that keeps a literal '+', as the app's raw URLs send zones unencoded. */
    private static Map<String, List<String>> parseQuery(String query) {
        Map<String, List<String>> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (query == null) return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    // ------------------------------------------------------------------ setters for tests

    /** Configured = the data file's channels; not configured = 0 channels. */
    public synchronized void setConfigured(boolean configured) {
        channels.clear();
        if (configured) channels.addAll(air);
        channelsChanged();
    }

    /** Adds a received and scanned channel; its programmes repeat the given title (null: no guide). */
    public synchronized void addChannel(String id, String name, String type, String encryption, String lcn, String title) {
        Channel channel = new Channel(id, name, type, "8916.4200." + (5000 + air.size()), encryption, lcn, 8);
        if (title != null) channel.titles.add(new String[] {title, "30", "General"});
        air.add(channel);
        channels.add(channel);
        channelsChanged();
    }

    /** Sets the device clock (device time zone); it keeps advancing with real time. */
    public synchronized void setClock(String yyyyMMddHHmmss) {
        long wanted = LocalDateTime.parse(yyyyMMddHHmmss, DIGITS).atZone(zone()).toInstant().toEpochMilli();
        clockOffset = wanted - System.currentTimeMillis();
        advance();
    }

    public synchronized void advanceClock(long minutes) {
        clockOffset += minutes * MINUTE;
        advance();
    }

    public synchronized void setHasUpdate(boolean hasUpdate) {
        updateAvailable = hasUpdate;
    }

    /** A stalled download of the update file: its size stops growing. */
    public synchronized void setUpdateDownloadStalled(boolean stalled) {
        downloadStalled = stalled;
    }

    /** The installing of the update fails: its status reports "Update failed". */
    public synchronized void setUpdateInstallFails(boolean fails) {
        installFails = fails;
    }

    public synchronized void setHasSetupBackup(boolean hasBackup) {
        setupBackups.clear();
        if (hasBackup) setupBackups.put(backupName("setup"), setupSnapshot());
    }

    /** A board whose software version names VT supports setup backups (the setup-backup offer of quick setup). */
    public synchronized void setSetupBackupSupported(boolean supported) {
        softwarePrefix = supported ? "VT." : "GW.";
    }

    /** An empty location makes GetDeviceLocation fail, so the app falls back to /geo. */
    public synchronized void setLocationEmpty() {
        locationCountry = null;
        locationTimeZone = null;
        buildGuide();
    }

    public synchronized void setGeoCountry(String countryName) {
        geoCountry = countryName;
    }

    /** Without USB media, QueryExternalMediaStatus fails and starting records end in Error. */
    public synchronized void setMediaPresent(boolean present) {
        mediaList.remove("USB");
        if (present) mediaList.add(0, "USB");
    }

    public synchronized void setStorage(long totalMb, long usedMb) {
        this.totalMb = totalMb;
        this.baseUsedMb = usedMb;
    }

    /** Guide programmes carry a series CRID (episode-num), the one ScheduleProgramRecord&SeriesRecording=YES follows. */
    public synchronized void setEpisodeCrids(boolean crids) {
        episodeCrids = crids;
    }

    /** The board's product type; one containing "XLV" is an XLV board. */
    public synchronized void setProductType(String productType) {
        this.productType = productType;
    }

    /** The board's tuner types, the first one current; a DVBS type makes a satellite board. */
    public synchronized void setRfTypes(String... types) {
        supportedRfTypes.clear();
        supportedRfTypes.addAll(List.of(types));
        rfType = types[0];
    }

    /** Nothing on air: a channel scan finds no channels. */
    public synchronized void setNothingOnAir() {
        air.clear();
    }

    /** Turns remote HTTP access on at the given port (the port forwarding the router would do). */
    public synchronized void setRemoteHttpPort(int port) {
        remotePorts.put("RemoteAccessHTTP", new int[] {port, 1});
    }

    /** false: the router offers no port forwarding (QueryPortForwardingSupport answers an error). */
    public synchronized void setPortForwardingSupported(boolean supported) {
        portForwardingSupported = supported;
    }

    public synchronized void setWakeOnLanSupported(boolean supported) {
        wakeOnLan = supported;
    }

    /** The channel whose streaming status reports a bad signal (null for none). */
    public synchronized void setBadSignalChannel(String channelId) {
        badSignalChannel = channelId;
    }

    /** The XMLTV section starting at this channel index answers an error (0 for none). */
    public synchronized void setFailingSection(int fromChIndex) {
        failingSection = fromChIndex;
    }

    public synchronized void setAppUpdate(String version, boolean forceUpdate) {
        appVersion = version;
        appForceUpdate = forceUpdate;
    }

    /** A file found on the media that the device did not record itself: listed with state External. */
    public synchronized void addExternalFile(String channelId, String title, int minutes) {
        Channel channel = null;
        for (Channel c : air) {
            if (c.id.equals(channelId)) channel = c;
        }
        long now = now();
        Rec rec = new Rec(nextId++, channel, title, null, now - minutes * MINUTE, now, 0);
        rec.state = "External";
        rec.localTarget = "/media/USB/External/" + title.replaceAll("\\W", "_") + ".ts";
        rec.fileSize = minutes * 60 * BYTES_PER_SECOND;
        records.put(rec.id, rec);
    }

    /** A finished recording of the given length that ended now on the channel: state recorded. */
    public synchronized int addRecorded(String channelId, String title, int minutes) {
        Channel channel = null;
        for (Channel c : air) {
            if (c.id.equals(channelId)) channel = c;
        }
        long now = now();
        Rec rec = addRecord(channel, title, null, now - minutes * MINUTE, now, 0);
        advance();
        return rec.id;
    }

    public synchronized boolean isInStandby() {
        return standby;
    }

    // ------------------------------------------------------------------ state

    private void resetSettings() {
        deviceName = "Living Room Tuner";
        locationCountry = countries.get(0).name;
        locationTimeZone = countries.get(0).timeZones.get(0);
        geoCountry = countries.get(0).name;
        cableProvider = null;
        supportedRfTypes.clear();
        supportedRfTypes.add("DVBT2");
        supportedRfTypes.add("DVBC");
        rfType = "DVBT2";
        recordingMedia = "USB";
        recordingPath = "/";
        mediaList.clear();
        mediaList.add("USB");
        mediaList.add("Network");
        folders.clear();
        folders.put("USB", new TreeSet<>(List.of("/Recordings", "/Recordings/Series", "/Movies")));
        folders.put("Network", new TreeSet<>(List.of("//NAS1/share", "//NAS1/share/tv", "//MEDIA/video")));
        remotePorts.clear();
        remotePorts.put("RemoteAccessHTTP", new int[] {19999, 0});
        remotePorts.put("RemoteAccessHTTPS", new int[] {44443, 0});
        // streams are served by this server itself
        remotePorts.put("RemoteAccessStreaming", new int[] {server == null ? 55555 : getPort(), 0});
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private ZoneId zone() {
        try {
            return locationTimeZone == null ? ZoneId.of("UTC") : ZoneId.of(locationTimeZone);
        } catch (RuntimeException e) {
            return ZoneId.of("UTC");
        }
    }

    private String xmltvTime(long millis) {
        return XMLTV_TIME.format(Instant.ofEpochMilli(millis).atZone(zone()));
    }

    /** Reads the first 14 digits (yyyyMMddHHmmss) as device wall-clock time; any zone is ignored. */
    private long parseTime(String name, String value) throws DeviceError {
        String digits = value == null ? "" : value.replaceAll("[^0-9+-].*$", "").trim();
        if (digits.length() < 14) throw new DeviceError(4, "Illegal parameter " + name);
        try {
            return LocalDateTime.parse(digits.substring(0, 14), DIGITS).atZone(zone()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new DeviceError(4, "Illegal parameter " + name);
        }
    }

    private void channelsChanged() {
        channelsVersion++;
        buildGuide();
    }

    /** Programmes of every channel from midnight of the clock's day over GUIDE_DAYS days. */
    private void buildGuide() {
        ZoneId zone = zone();
        guideDay = Instant.ofEpochMilli(now()).atZone(zone).toLocalDate();
        long dayStart = guideDay.atStartOfDay(zone).toInstant().toEpochMilli();
        long end = dayStart + GUIDE_DAYS * DAY;
        programmes.clear();
        for (Channel channel : channels) {
            long t = dayStart;
            for (int i = 0; t < end && !channel.titles.isEmpty(); i++) {
                String[] entry = channel.titles.get(i % channel.titles.size());
                long stop = t + Long.parseLong(entry[1]) * MINUTE;
                programmes.add(new Programme(channel, entry[0], entry.length > 2 ? entry[2] : null, t, stop));
                t = stop;
            }
        }
        programsVersion++;
    }

    /** Moves the device on to the clock: the guide, series episodes and record states. */
    private void advance() {
        long now = now();
        if (!Instant.ofEpochMilli(now).atZone(zone()).toLocalDate().equals(guideDay)) buildGuide();
        for (Series s : series.values()) makeEpisodes(s, now);
        for (Rec rec : records.values()) {
            if (rec.state.equals("scheduled") && now >= rec.start) {
                if (mediaList.contains(rec.localTarget.startsWith("//") ? "Network" : "USB")) {
                    rec.state = "recording";
                } else {
                    rec.state = "Error";
                    rec.error = "No recording media";
                }
            }
            if (rec.state.equals("recording") && now >= rec.stop) rec.state = "recorded";
            if (rec.state.equals("recording") || rec.state.equals("recorded")) {
                rec.fileSize = Math.max(0, (Math.min(now, rec.stop) - rec.start) / 1000) * BYTES_PER_SECOND;
            }
        }
    }

    private void makeEpisodes(Series s, long now) {
        if (s.crid != null) {
            for (Programme p : programmes) {
                if (p.channel == s.channel && p.title.equals(s.title) && p.stop > now && s.made.add(p.start)) {
                    addRecord(s.channel, p.title, describe(p), p.start, p.stop, s.id);
                }
            }
            return;
        }
        ZoneId zone = zone();
        LocalTime from = LocalTime.parse(s.fromTime, DateTimeFormatter.ofPattern("HHmm"));
        LocalTime to = LocalTime.parse(s.toTime, DateTimeFormatter.ofPattern("HHmm"));
        for (int d = 0; d < GUIDE_DAYS; d++) {
            LocalDate day = guideDay.plusDays(d);
            if (!s.days.contains(day.getDayOfWeek().getValue() % 7 + 1)) continue;
            long start = day.atTime(from).atZone(zone).toInstant().toEpochMilli();
            long stop = (to.isAfter(from) ? day : day.plusDays(1)).atTime(to).atZone(zone).toInstant().toEpochMilli();
            if (stop > now && s.made.add(start)) addRecord(s.channel, s.title, null, start, stop, s.id);
        }
    }

    private Rec addRecord(Channel channel, String title, String desc, long start, long stop, int seriesId) {
        Rec rec = new Rec(nextId++, channel, title, desc, start, stop, seriesId);
        String folder = recordingPath.equals("/") ? "" : recordingPath;
        rec.localTarget = (recordingMedia.equals("Network") ? "" : "/media/" + recordingMedia) + folder + "/rec" + rec.id + ".ts";
        records.put(rec.id, rec);
        return rec;
    }

    /** The series CRID of a title, as ScheduleProgramRecord&SeriesRecording=YES names its series. */
    private static String crid(Channel channel, String title) {
        return "crid://" + channel.id + "/" + title.replaceAll("\\W", "").toLowerCase(Locale.US);
    }

    private String describe(Programme p) {
        return p.title + " on " + p.channel.name + ", " + DAY_NAMES[Instant.ofEpochMilli(p.start).atZone(zone()).getDayOfWeek().getValue() % 7]
                + " " + DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochMilli(p.start).atZone(zone()));
    }

    private Channel channel(String id) throws DeviceError {
        if (id == null) throw new DeviceError(3, "Missing parameter ChannelID");
        for (Channel channel : channels) {
            if (channel.id.equals(id)) return channel;
        }
        throw new DeviceError(4, "Unknown channel " + id);
    }

    private Country country(String nameOrIso) {
        for (Country country : countries) {
            if (country.name.equalsIgnoreCase(nameOrIso) || country.iso.equalsIgnoreCase(nameOrIso)) return country;
        }
        return null;
    }

    private long usedMb() {
        long bytes = 0;
        for (Rec rec : records.values()) bytes += rec.fileSize;
        return baseUsedMb + bytes / (1024 * 1024);
    }

    private String backupName(String kind) {
        return kind + "_" + DIGITS.format(Instant.ofEpochMilli(now()).atZone(zone())) + ".bak";
    }

    private String[] setupSnapshot() {
        return new String[] {deviceName, locationCountry, locationTimeZone, rfType, cableProvider, recordingMedia, recordingPath};
    }

    private int freqKhz(int index) {
        if (rfType.startsWith("DVBC")) return 306_000 + 8_000 * (index - 1);
        if (rfType.startsWith("DVBS")) return 10_714_000 + 20_000 * (index - 1);
        if (rfType.startsWith("ATSC")) return 473_000 + 6_000 * (index - 1);
        return 474_000 + 8_000 * (index - 1);
    }

    private int distinctFrequencies() {
        TreeSet<Integer> set = new TreeSet<>();
        for (Channel channel : channels) set.add(channel.freqIndex);
        return set.size();
    }

    // ------------------------------------------------------------------ HttpControl

    private static final class DeviceError extends Exception {
        final int code;

        DeviceError(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String el(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    private static String envelope(int code, String description, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VboxHttpControl><Status>" + el("ErrorCode", code)
                + el("ErrorDescription", description) + "</Status>" + body + "</VboxHttpControl>";
    }

    private static String ok() {
        return envelope(0, "OK", "");
    }

    private static String reply(String content) {
        return envelope(0, "OK", "<Reply>" + content + "</Reply>");
    }

    private static String require(Map<String, List<String>> params, String name) throws DeviceError {
        String value = first(params, name);
        if (value == null) throw new DeviceError(3, "Missing parameter " + name);
        return value;
    }

    private String control(Map<String, List<String>> params) {
        String method = first(params, "Method");
        try {
            if (method == null) throw new DeviceError(3, "Missing parameter Method");
            String m = method.toLowerCase(Locale.US);
            if (m.matches("getxmltv(section|channelslist|entirefile|programslist)(udp)?")) return xmltv(m, params);
            return method(m, params);
        } catch (NumberFormatException e) {
            return envelope(4, "Illegal parameter", "");
        } catch (RuntimeException e) {
            // the device answers every control request with HTTP 200
            return envelope(2, "General error: " + e, "");
        } catch (DeviceError e) {
            if (method != null && method.toLowerCase(Locale.US).startsWith("getxmltv")) {
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv><Error>" + el("ErrorCode", e.code)
                        + el("ErrorDescription", e.getMessage()) + "</Error></tv>";
            }
            return envelope(e.code, e.getMessage(), "");
        }
    }

    private String method(String m, Map<String, List<String>> params) throws DeviceError {
        switch (m) {
            // ---- system
            case "queryboardinfo": {
                StringBuilder tuners = new StringBuilder();
                for (int i = 0; i < 2; i++) tuners.append(el("Tuner", rfType));
                return reply(el("TunersNumber", 2) + el("SoftwareVersion", softwarePrefix + softwareVersion)
                        + "<TunerTypes>" + tuners + "</TunerTypes>" + el("DeviceName", deviceName)
                        + el("KernelVersion", "4.9.118") + el("FWRev", "1.4") + el("NumOfTranscoders", 1)
                        + el("ProductType", productType) + el("HWRev", "2.0") + el("ProductName", "Network TV Gateway")
                        + el("ProductNumber", "GW-2T-100") + el("SerialNum", "SN0000421") + el("UbootVersion", "2018.03"));
            }
            case "queryxmltvnumofchannels":
                return reply(el("NumOfChannels", channels.size()));
            case "querydatabaseversion":
                return reply(el("ChannelsDataBaseVersion", channelsVersion) + el("ProgramsDataBaseVersion", programsVersion));
            case "querysystemtime":
                return reply(el("Time", xmltvTime(now())));
            case "querytunersboardconfiguration": {
                StringBuilder types = new StringBuilder();
                for (String type : supportedRfTypes) types.append(el("RFType", type));
                return reply(el("CurrentBoardRFType", rfType) + "<SupportedRFTypes>" + types + "</SupportedRFTypes>");
            }
            case "querywakeonlansupport":
                return reply(el("IsSupported", wakeOnLan ? "YES" : "NO") + (wakeOnLan ? el("WolMacAddr", "00:1A:2B:3C:4D:5E") : ""));
            case "enterstandbymode":
                standby = true;
                return ok();
            case "systemrestart":
                updating = false;
                updateProgress = 0;
                updateDescription = "Idle";
                return ok();
            case "restoresystemfactoryconfig":
                resetSettings();
                channels.clear();
                channelsChanged();
                return ok();

            // ---- EPG detection
            case "scanepg":
                startEpgDetection();
                return ok();
            case "queryepgdetectionstatus":
                if (epgDetecting) {
                    if (epgShort < epgTransponders) epgShort++;
                    else if (epgFull < epgTransponders) epgFull++;
                    if (epgFull >= epgTransponders) {
                        epgDetecting = false;
                        programsVersion++;
                    }
                }
                return reply(el("FullyDetected", epgFull) + el("ShortDetected", epgShort) + el("FullDetectionFailed", 0)
                        + el("ShortDetectionFailed", 0) + el("Transponders", epgTransponders) + el("IsInDetection", epgDetecting ? "YES" : "NO"));

            // ---- live, transcoding, CAM
            case "querychannelstreamingstatus":
                return streamingStatus(params);
            case "gettranscodingprofiles": {
                String[][] profiles = {{"1", "Low", "1000", "640", "360"}, {"2", "Medium", "2500", "1280", "720"}, {"3", "High", "5000", "1920", "1080"}};
                StringBuilder list = new StringBuilder();
                for (String[] p : profiles) {
                    list.append("<Profile>").append(el("ID", p[0])).append(el("Name", p[1])).append(el("BitRate", p[2]))
                            .append(el("VideoWidth", p[3])).append(el("VideoHeight", p[4])).append(el("VideoFrameRate", 25))
                            .append(el("VideoEncoderType", "H264")).append(el("VideoGop", 50)).append(el("AudioEncoderType", 1))
                            .append(el("AudioChannels", 2)).append(el("AudioSR", 48000)).append(el("AudioBandwidth", 128)).append("</Profile>");
                }
                return reply(list.toString());
            }
            case "getcimmievent":
                return mmiEvent(params);
            case "getcammmimainmenu":
            case "cimmimainmenu":
                mmiEvents.add(el("MsgType", "MENU") + el("TunerID", 0) + el("MsgID", ++mmiMsgId) + el("SlotNUM", first(params, "SlotNUM"))
                        + el("AnswerSize", 1) + el("TITLE", "CAM main menu") + el("SUBTITLE", "Slot " + first(params, "SlotNUM"))
                        + el("OPTION1", "Subscription status") + el("OPTION2", "Smart card information") + el("BOTTOM-TXT", "Select an option")
                        + el("TimeOut", 30));
                notifyAll();
                return ok();
            case "setcimmianswer": {
                String answer = require(params, "MMIAnswer");
                mmiEvents.add(el("MsgType", "INFO") + el("TunerID", first(params, "TunerID")) + el("MsgID", ++mmiMsgId)
                        + el("SlotNUM", first(params, "SlotNUM")) + el("AnswerSize", 0) + el("TITLE", "CAM")
                        + el("SUBTITLE", "Answer " + answer) + el("STR1", "Option " + answer + " has no entries") + el("TimeOut", 10));
                notifyAll();
                return ok();
            }
            case "querycamsupport": {
                boolean cam = false;
                for (Channel channel : channels) cam |= channel.isEncrypted();
                return reply(el("SupportCAM", cam ? "YES" : "NO"));
            }
            case "streamerblocktunersetfrequency":
                tunersBlocked = true;
                return ok();
            case "streamerunblocktunersetfrequency":
                tunersBlocked = false;
                return ok();

            // ---- records
            case "scheduleprogramrecord":
                return scheduleProgramRecord(params);
            case "schedulechannelrecord":
                return scheduleChannelRecord(params);
            case "getrecordslist":
                return recordsList(params);
            case "cancelrecord":
                return cancelRecord(Integer.parseInt(require(params, "RecordID")));
            case "deleterecord":
                return deleteRecord(params);
            case "startrecord": {
                Channel channel = channel(first(params, "ChannelID"));
                long now = now();
                for (Programme p : programmes) {
                    if (p.channel == channel && p.start <= now && now < p.stop) {
                        Rec rec = addRecord(channel, p.title, describe(p), now, p.stop, 0);
                        advance();
                        return reply(el("RecordID", rec.id));
                    }
                }
                throw new DeviceError(5, "No programme on " + channel.id);
            }
            case "stoprecord": {
                Channel channel = channel(first(params, "ChannelID"));
                for (Rec rec : records.values()) {
                    if (rec.channel == channel && rec.state.equals("recording")) {
                        cancelRecord(rec.id);
                        return reply(el("RecordID", rec.id));
                    }
                }
                throw new DeviceError(5, "No recording on " + channel.id);
            }
            case "getsinglerecordingstatus": {
                Rec rec = records.get(Integer.parseInt(require(params, "RecordingID")));
                if (rec == null) throw new DeviceError(4, "Unknown record");
                return reply(el("Title", rec.title) + el("ChannelName", rec.channel.name) + el("Status", rec.state)
                        + el("StartTime", xmltvTime(rec.start)) + el("EndTime", xmltvTime(rec.stop))
                        + el("DurationSecs", (rec.stop - rec.start) / 1000) + el("FileSize", rec.fileSize)
                        + el("URL", getBaseUrl() + "/recordings/" + rec.id + ".ts"));
            }
            case "queryexternalmediastatus": {
                if (!mediaList.contains("USB")) throw new DeviceError(2, "No external media");
                long used = usedMb();
                long free = Math.max(0, totalMb - used);
                return reply(el("FreeMemPercentage", free * 100 / totalMb) + el("UsedMem", used) + el("TotalMem", totalMb)
                        + el("FreeMem", free) + el("UsedMemPercentage", used * 100 / totalMb));
            }

            // ---- quick setup: name, location, tuner, scan
            case "getdevicename":
                return reply(el("Name", deviceName));
            case "setdevicename":
                deviceName = require(params, "Name");
                return ok();
            case "getcountrylist": {
                StringBuilder list = new StringBuilder();
                for (Country country : countries) {
                    list.append("<Country>").append(el("Name", country.name));
                    for (String zone : country.timeZones) list.append(el("TimeZone", zone));
                    list.append("</Country>");
                }
                return reply(list.toString());
            }
            case "getdevicelocation":
                if (locationCountry == null) throw new DeviceError(2, "Location not set");
                return reply("<Country>" + el("Name", locationCountry) + el("TimeZone", locationTimeZone) + "</Country>");
            case "setdevicelocation": {
                Country country = country(require(params, "Country"));
                if (country == null) throw new DeviceError(4, "Unknown country");
                String zone = first(params, "TimeZone");
                if (zone == null || zone.isEmpty()) zone = country.timeZones.get(0);
                if (!country.timeZones.contains(zone)) throw new DeviceError(4, "Illegal parameter TimeZone");
                locationCountry = country.name;
                locationTimeZone = zone;
                buildGuide();
                return ok();
            }
            case "getcountryinfo": {
                Country country = country(require(params, "Country"));
                if (country == null) throw new DeviceError(4, "Unknown country");
                boolean dst = !ZoneId.of(country.timeZones.get(0)).getRules().isFixedOffset();
                StringBuilder providers = new StringBuilder();
                for (String provider : country.providers) providers.append(el("Provider", provider));
                return reply(el("DefaultLanguage", country.language) + el("TerrestrialType", country.terrestrialType)
                        + el("TimeZone", country.timeZones.get(0)) + el("DTS", dst ? "YES" : "NO")
                        + (providers.length() == 0 ? "" : "<CableProviders>" + providers + "</CableProviders>"));
            }
            case "getcableprovider":
                return cableProvider == null ? ok() : reply(el("Provider", cableProvider));
            case "setcableprovider": {
                Country country = country(require(params, "Country"));
                String provider = require(params, "Provider");
                if (country == null || !country.providers.contains(provider)) throw new DeviceError(4, "Unknown provider");
                cableProvider = provider;
                return ok();
            }
            case "setboardrftype": {
                String type = require(params, "RFType");
                if (!supportedRfTypes.contains(type)) throw new DeviceError(4, "Unsupported RF type");
                rfType = type;
                return ok();
            }
            case "cancelscan":
                scanning = false;
                return ok();
            case "runscan":
                scanning = true;
                scanTotal = SCAN_FREQUENCIES;
                scanScanned = 0;
                lockedFreqs.clear();
                channels.clear();
                channelsChanged();
                return ok();
            case "getscanstatus":
                if (scanning && scanScanned < scanTotal) scanOneFrequency();
                return reply(el("NumOfScannedFrequencies", scanScanned) + el("TotNumOfFrequencies", scanTotal)
                        + el("NumOfFoundFrequencies", lockedFreqs.size()));
            case "getlockedfreqlist": {
                int from = "Full".equalsIgnoreCase(first(params, "Type")) ? 1 : Integer.parseInt(require(params, "IndexToStart"));
                StringBuilder list = new StringBuilder();
                for (int i = Math.max(1, from); i <= lockedFreqs.size(); i++) {
                    int index = lockedFreqs.get(i - 1);
                    list.append("<Frequency FreqId=\"").append(index).append("\" Frequency=\"").append(freqKhz(index))
                            .append("\" AdditionalParams=\"RFType=").append(rfType).append("\"/>");
                }
                return reply(list.toString());
            }
            case "getchannelsforfreq": {
                int index = Integer.parseInt(require(params, "FreqId"));
                if (!lockedFreqs.contains(index)) throw new DeviceError(4, "Frequency not locked");
                StringBuilder list = new StringBuilder();
                for (Channel channel : channels) {
                    if (channel.freqIndex == index) {
                        list.append("<Channel ID=\"").append(esc(channel.id)).append("\" Type=\"").append(channel.type)
                                .append("\" LCN=\"").append(esc(channel.lcn)).append("\">").append(esc(channel.name)).append("</Channel>");
                    }
                }
                return reply(list.toString());
            }

            // ---- recording storage
            case "getrecordingpath":
                return reply(el("Media", recordingMedia) + el("Path", recordingPath));
            case "getmedialist": {
                StringBuilder list = new StringBuilder();
                for (String media : mediaList) list.append(el("Media", media));
                return reply(list.toString());
            }
            case "getmediadirectories": {
                String media = require(params, "Media");
                String path = folderPath(media, first(params, "Path"));
                StringBuilder list = new StringBuilder();
                for (String folder : folders.get(media)) {
                    int slash = folder.lastIndexOf('/');
                    if (slash >= 0 && folder.substring(0, slash).equals(path) && slash < folder.length() - 1) {
                        list.append(el("Folder", folder.substring(slash + 1)));
                    }
                }
                return reply(list.toString());
            }
            case "makemediadirectory": {
                String media = require(params, "Media");
                String path = folderPath(media, first(params, "Path"));
                String name = require(params, "NewDir");
                if (name.isEmpty() || name.contains("/")) throw new DeviceError(4, "Illegal parameter NewDir");
                if (!folders.get(media).add(path + "/" + name)) throw new DeviceError(5, "Folder exists");
                return ok();
            }
            case "setrecordingpath": {
                String media = require(params, "Media");
                String path = folderPath(media, first(params, "Path"));
                recordingMedia = media;
                recordingPath = path.isEmpty() ? "/" : path;
                return ok();
            }
            case "getnetworkservers": {
                TreeSet<String> servers = new TreeSet<>();
                for (String folder : folders.get("Network")) servers.add(folder.substring(2).split("/")[0]);
                StringBuilder list = new StringBuilder("<domain name=\"WORKGROUP\">");
                for (String name : servers) list.append(el("server", name));
                return reply(list.append("</domain>").toString());
            }

            // ---- backups
            case "getbackupfiles": {
                String type = require(params, "Type");
                List<String> names = new ArrayList<>(type.equalsIgnoreCase("Setup") ? setupBackups.keySet() : channelsBackups.keySet());
                String element = type.equalsIgnoreCase("Setup") ? "SetupBackup" : "ChannelsBackup";
                StringBuilder files = new StringBuilder();
                for (int i = names.size() - 1; i >= 0; i--) {
                    String name = names.get(i);
                    files.append("<File Name=\"").append(esc(name)).append("\" BackupDate=\"")
                            .append(name.replaceAll("\\D", "")).append("\"/>");
                }
                return reply("<BackupFiles>" + (files.length() == 0 ? "" : "<" + element + ">" + files + "</" + element + ">") + "</BackupFiles>");
            }
            case "restorebackup": {
                String type = require(params, "Type");
                String name = require(params, "FileName");
                if (type.equalsIgnoreCase("Channels") && channelsBackups.containsKey(name)) {
                    channels.clear();
                    channels.addAll(channelsBackups.get(name));
                    channelsChanged();
                } else if (type.equalsIgnoreCase("Setup") && setupBackups.containsKey(name)) {
                    String[] s = setupBackups.get(name);
                    deviceName = s[0];
                    locationCountry = s[1];
                    locationTimeZone = s[2];
                    rfType = s[3];
                    cableProvider = s[4];
                    recordingMedia = s[5];
                    recordingPath = s[6];
                    buildGuide();
                } else {
                    throw new DeviceError(4, "Unknown backup " + name);
                }
                return ok();
            }
            case "createbackup": {
                String type = require(params, "Type");
                if (!type.equalsIgnoreCase("Full") && !type.equalsIgnoreCase("Setup")) throw new DeviceError(4, "Illegal parameter Type");
                // a full backup holds the channels and the setup
                if (type.equalsIgnoreCase("Full")) channelsBackups.put(backupName("channels"), new ArrayList<>(channels));
                setupBackups.put(backupName("setup"), setupSnapshot());
                return ok();
            }

            // ---- software update
            case "isswupdaterequired":
                return reply(el("UpdateRequired", updateAvailable ? "yes" : "no") + el("LatestRelease", "2026-11-30")
                        + el("LatestVersion", updateAvailable ? latestVersion : softwareVersion) + el("DeviceVersion", softwareVersion)
                        + el("FileUrl", getBaseUrl() + "/updates/GW-" + latestVersion + ".img")
                        + el("ReleaseNotesUrl", getBaseUrl() + "/updates/notes-" + latestVersion + ".txt")
                        + el("CleanupRequired", "no"));
            case "downloadfileurltopublic": {
                String url = require(params, "FileUrl");
                if ("NO".equalsIgnoreCase(first(params, "OnlySizeStatus"))) {
                    downloadUrl = url;
                    downloadSize = 0;
                } else if (url.equals(downloadUrl)) {
                    if (!downloadStalled) downloadSize = Math.min(UPDATE_FILE_SIZE, downloadSize + UPDATE_FILE_SIZE / 4);
                } else {
                    throw new DeviceError(5, "No download of " + url);
                }
                return reply(el("CurrentSize", downloadSize) + el("TotalSize", UPDATE_FILE_SIZE));
            }
            case "doswupdate": {
                String name = require(params, "FileName");
                if (downloadUrl == null || !downloadUrl.endsWith("/" + name) || downloadSize < UPDATE_FILE_SIZE) {
                    throw new DeviceError(4, "No downloaded file " + name);
                }
                updating = true;
                updateProgress = 0;
                updateDescription = "Updating";
                return ok();
            }
            case "queryswupdatestatus":
                if (updating && installFails) {
                    updateDescription = "Update failed";
                } else if (updating && updateProgress < 100) {
                    updateProgress += 25;
                    if (updateProgress >= 100) {
                        updateDescription = "Rebooting";
                        softwareVersion = latestVersion;
                        updateAvailable = false;
                        downloadUrl = null;
                    }
                }
                return reply(el("SWUpdateStatus", updating ? (updateProgress >= 100 ? 2 : 1) : 0) + el("Progress", updateProgress)
                        + el("SWUpdateDescription", updateDescription));

            // ---- remote access
            case "queryportforwardingsupport":
                if (!portForwardingSupported) throw new DeviceError(1, "Port forwarding not supported");
                return reply(el("LocalIP", "127.0.0.1") + el("ExternalIP", "127.0.0.1") + el("RouterType", "UPnP"));
            case "portforwarding":
                return portForwarding(params);

            default:
                throw new DeviceError(1, "Unknown method");
        }
    }

    private String folderPath(String media, String path) throws DeviceError {
        if (!folders.containsKey(media) || !mediaList.contains(media)) throw new DeviceError(4, "Unknown media " + media);
        String p = path == null ? "" : path;
        // a local media path is a file system path: "//Recordings" is "/Recordings"
        if (!media.equals("Network")) p = p.replaceAll("/+", "/");
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        // a network server ("//NAS1") lists its shares as folders
        boolean server = false;
        for (String folder : folders.get(media)) server |= media.equals("Network") && folder.startsWith(p + "/");
        if (!p.isEmpty() && !folders.get(media).contains(p) && !server) throw new DeviceError(4, "Folder not found " + path);
        return p;
    }

    private void scanOneFrequency() {
        scanScanned++;
        boolean locked = false;
        for (Channel channel : air) {
            if (channel.freqIndex == scanScanned) {
                channels.add(channel);
                locked = true;
            }
        }
        if (locked) {
            lockedFreqs.add(scanScanned);
            channelsChanged();
        }
        if (scanScanned == scanTotal) {
            scanning = false;
            startEpgDetection();
        }
    }

    private void startEpgDetection() {
        epgDetecting = true;
        epgTransponders = distinctFrequencies();
        epgShort = 0;
        epgFull = 0;
    }

    private String streamingStatus(Map<String, List<String>> params) throws DeviceError {
        Channel channel = channel(first(params, "ChannelID"));
        String profile = first(params, "Profile");
        if (profile != null && !profile.isEmpty() && !profile.equals("None")
                && !List.of("Low", "Medium", "High").contains(profile)) {
            throw new DeviceError(4, "Unknown profile " + profile);
        }
        boolean bad = channel.id.equals(badSignalChannel);
        boolean active = channel.id.equals(activeChannel) && !tunersBlocked;
        return reply(el("TunerType", rfType) + el("TunerID", 0) + el("Frequency", freqKhz(channel.freqIndex))
                + el("Modulation", rfType.startsWith("DVBC") ? "QAM256" : "QAM64") + el("SID", channel.sid())
                + el("Active", active ? "YES" : "NO") + el("StreamingError", bad ? 21 : 0)
                + el("StreamingErrorDescription", bad ? "Bad signal" : "OK") + el("SignalQuality", bad ? 12 : 87)
                + el("BER", bad ? "0.01" : "0") + el("SNR", bad ? "4.5" : "28.0") + el("LockStatus", bad ? "Unlocked" : "Locked")
                + el("LockedMode", rfType) + el("RFLevel", bad ? "-85" : "-52"));
    }

    /** Long poll: an event of the CAM, or ErrorCode 7 when none came within MMI_WAIT_MS. */
    private String mmiEvent(Map<String, List<String>> params) throws DeviceError {
        Channel channel;
        try {
            channel = channel(first(params, "ChannelID"));
        } catch (DeviceError e) {
            throw new DeviceError(2, "Streaming not running");
        }
        if (!channel.isEncrypted()) throw new DeviceError(2, "Streaming not running");
        long until = System.currentTimeMillis() + MMI_WAIT_MS;
        while (mmiEvents.isEmpty() && System.currentTimeMillis() < until) {
            try {
                wait(Math.max(1, until - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (mmiEvents.isEmpty()) throw new DeviceError(7, "Request timeout");
        return reply(mmiEvents.poll());
    }

    private String scheduleProgramRecord(Map<String, List<String>> params) throws DeviceError {
        Channel channel = channel(first(params, "ChannelID"));
        String title = require(params, "ProgramTitle");
        long start = parseTime("StartTime", require(params, "StartTime"));
        for (Programme p : programmes) {
            if (p.channel != channel || p.start != start) continue;
            if (!p.title.equals(title)) throw new DeviceError(4, "No programme " + title + " at StartTime");
            for (Rec rec : records.values()) {
                if (rec.channel == channel && rec.start == start && !rec.state.equals("Error")) throw new DeviceError(5, "Already scheduled");
            }
            if ("YES".equalsIgnoreCase(first(params, "SeriesRecording"))) {
                Series s = new Series(nextId++, channel, title, "crid://" + channel.id + "/" + title.replaceAll("\\W", "").toLowerCase(Locale.US), null, null);
                series.put(s.id, s);
                makeEpisodes(s, now());
                advance();
                for (Rec rec : records.values()) {
                    if (rec.seriesId == s.id && rec.start == start) return reply(el("RecordID", rec.id));
                }
            }
            Rec rec = addRecord(channel, p.title, describe(p), p.start, p.stop, 0);
            advance();
            return reply(el("RecordID", rec.id));
        }
        throw new DeviceError(4, "No programme at StartTime");
    }

    private String scheduleChannelRecord(Map<String, List<String>> params) throws DeviceError {
        Channel channel = channel(first(params, "ChannelID"));
        String name = first(params, "ProgramName");
        if ("YES".equalsIgnoreCase(first(params, "Periodic"))) {
            String from = require(params, "FromTime");
            String to = require(params, "ToTime");
            if (!from.matches("\\d{4}") || !to.matches("\\d{4}")) throw new DeviceError(4, "Illegal parameter FromTime/ToTime");
            List<String> days = params.get("Day");
            if (days == null || days.isEmpty()) throw new DeviceError(3, "Missing parameter Day");
            Series s = new Series(nextId++, channel, name == null || name.isEmpty() ? channel.name : name, null, from, to);
            for (String day : days) {
                int index = List.of(DAY_NAMES).indexOf(day);
                if (index < 0) throw new DeviceError(4, "Illegal parameter Day");
                s.days.add(index + 1);
            }
            series.put(s.id, s);
            makeEpisodes(s, now());
            advance();
            return reply(el("RecordID", s.id));
        }
        long start = parseTime("StartTime", require(params, "StartTime"));
        long stop = parseTime("EndTime", require(params, "EndTime"));
        if (stop <= start) throw new DeviceError(4, "EndTime before StartTime");
        Rec rec = addRecord(channel, name == null || name.isEmpty() ? channel.name : name, null, start, stop, 0);
        advance();
        return reply(el("RecordID", rec.id));
    }

    private String recordsList(Map<String, List<String>> params) {
        String ip = first(params, "ExternalIP");
        String port = first(params, "Port");
        String base = ip == null || ip.isEmpty() ? getBaseUrl() : "http://" + ip + (port == null || port.isEmpty() ? "" : ":" + port);
        StringBuilder body = new StringBuilder();
        for (Rec rec : records.values()) {
            body.append("<record channel=\"").append(esc(rec.channel.id)).append("\" start=\"").append(xmltvTime(rec.start))
                    .append("\" stop=\"").append(xmltvTime(rec.stop)).append("\">")
                    .append(el("channel-name", rec.channel.name))
                    .append("<programme-title lang=\"eng\">").append(esc(rec.title)).append("</programme-title>");
            if (rec.desc != null) body.append("<programme-desc lang=\"eng\">").append(esc(rec.desc)).append("</programme-desc>");
            body.append(el("record-id", rec.id));
            if (rec.seriesId > 0) body.append(el("series-id", rec.seriesId));
            body.append(el("state", rec.state));
            if (rec.error != null) body.append(el("error-description", rec.error));
            if (rec.state.equals("recording") || rec.state.equals("recorded") || rec.state.equals("External")) {
                body.append(el("url", base + "/recordings/" + rec.id + ".ts")).append(el("LocalTarget", rec.localTarget))
                        .append(el("fileSize", rec.fileSize));
            }
            body.append("</record>");
        }
        for (Series s : series.values()) {
            // the series shows its next episode still to record, else its last one
            long start = 0;
            long stop = 0;
            int firstRecord = 0;
            String state = "recorded";
            for (Rec rec : records.values()) {
                if (rec.seriesId != s.id) continue;
                boolean pending = rec.state.equals("scheduled") || rec.state.equals("recording");
                boolean wasPending = state.equals("scheduled") || state.equals("recording");
                if (firstRecord == 0 || (pending && (!wasPending || rec.start < start)) || (!pending && !wasPending && rec.start > start)) {
                    start = rec.start;
                    stop = rec.stop;
                    firstRecord = rec.id;
                    state = rec.state;
                }
            }
            if (firstRecord == 0) {
                start = stop = now();
                state = "scheduled";
            }
            StringBuilder days = new StringBuilder();
            for (int day : new TreeSet<>(s.days)) days.append(day);
            body.append("<record-series channel=\"").append(esc(s.channel.id)).append("\" start=\"").append(xmltvTime(start))
                    .append("\" stop=\"").append(xmltvTime(stop)).append("\">")
                    .append(el("channel-name", s.channel.name)).append(el("programme-title", s.title))
                    .append(el("series-id", s.id)).append(el("crid", s.crid == null ? "" : s.crid))
                    .append(el("schedule-record-id", firstRecord)).append(el("state", state))
                    .append(el("days-in-week", days)).append("</record-series>");
        }
        return envelope(0, "OK", body.toString());
    }

    private String cancelRecord(int id) throws DeviceError {
        Series s = series.remove(id);
        if (s != null) {
            records.values().removeIf(rec -> rec.seriesId == s.id && rec.state.equals("scheduled"));
            return ok();
        }
        Rec rec = records.get(id);
        if (rec == null) throw new DeviceError(4, "Unknown record " + id);
        if (rec.state.equals("scheduled")) {
            records.remove(id);
        } else if (rec.state.equals("recording")) {
            rec.stop = now();
            rec.state = "recorded";
        } else {
            throw new DeviceError(5, "Record is " + rec.state);
        }
        return ok();
    }

    private String deleteRecord(Map<String, List<String>> params) throws DeviceError {
        String id = require(params, "RecordID");
        if (id.equalsIgnoreCase("External")) {
            String file = require(params, "FileName");
            if (!records.values().removeIf(rec -> file.equals(rec.localTarget) && !rec.state.equals("scheduled") && !rec.state.equals("recording"))) {
                throw new DeviceError(4, "Unknown file " + file);
            }
            return ok();
        }
        Rec rec = records.get(Integer.parseInt(id));
        if (rec == null) throw new DeviceError(4, "Unknown record " + id);
        if (rec.state.equals("scheduled") || rec.state.equals("recording")) throw new DeviceError(5, "Record is " + rec.state);
        records.remove(rec.id);
        return ok();
    }

    private String portForwarding(Map<String, List<String>> params) throws DeviceError {
        String mode = require(params, "ActionMode");
        String type = require(params, "PortType");
        String num = first(params, "PortNum");
        List<int[]> ports = new ArrayList<>();
        if (type.equals("AllRemoteAccessPorts")) {
            ports.addAll(remotePorts.values());
        } else if (remotePorts.containsKey(type)) {
            ports.add(remotePorts.get(type));
        } else {
            throw new DeviceError(4, "Illegal parameter PortType");
        }
        if (mode.equalsIgnoreCase("ENABLE") || mode.equalsIgnoreCase("DISABLE")) {
            for (int[] port : ports) {
                port[1] = mode.equalsIgnoreCase("ENABLE") ? 1 : 0;
                if (num != null && !num.isEmpty() && ports.size() == 1) port[0] = Integer.parseInt(num);
            }
        } else if (!mode.equalsIgnoreCase("STATUS")) {
            throw new DeviceError(4, "Illegal parameter ActionMode");
        }
        if (ports.size() > 1) {
            int on = 1;
            for (int[] port : ports) on &= port[1];
            return reply(el("PortOn", on));
        }
        return reply(el("PortNum", ports.get(0)[0]) + el("PortOn", ports.get(0)[1]));
    }

    // ------------------------------------------------------------------ XMLTV

    private String xmltv(String m, Map<String, List<String>> params) throws DeviceError {
        boolean withChannels = !m.startsWith("getxmltvprogramslist");
        boolean withProgrammes = !m.startsWith("getxmltvchannelslist");
        int from = 1;
        int to = channels.size();
        if (m.startsWith("getxmltvsection") || m.startsWith("getxmltvchannelslist")) {
            from = index(first(params, "FromChIndex"), 1);
            to = Math.min(channels.size(), index(first(params, "ToChIndex"), channels.size()));
            if (from == failingSection) throw new DeviceError(2, "General error");
        }
        long windowStart = epochParam(params, "StartTime", Long.MIN_VALUE);
        long windowEnd = epochParam(params, "EndTime", Long.MAX_VALUE);
        String ip = first(params, "ExternalIP");
        String port = first(params, "Port");
        String base = ip == null || ip.isEmpty() ? getBaseUrl() : "http://" + ip + (port == null || port.isEmpty() ? "" : ":" + port);
        StringBuilder tv = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"device stand-in\" generator-info-url=\"")
                .append(esc(getBaseUrl())).append("/\">\n");
        List<Channel> range = from > to ? List.of() : channels.subList(from - 1, to);
        if (withChannels) {
            for (Channel channel : range) {
                // display-name order: name, type, triplet, encryption, LCN
                tv.append("<channel id=\"").append(esc(channel.id)).append("\">")
                        .append(el("display-name", channel.name)).append(el("display-name", channel.type))
                        .append(el("display-name", channel.triplet)).append(el("display-name", channel.encryption))
                        .append(el("display-name", channel.lcn))
                        .append("<icon src=\"").append(esc(getBaseUrl() + "/logo/" + channel.id + ".png")).append("\"/>")
                        .append("<url src=\"").append(esc(base + "/stream?ChannelID=" + channel.id)).append("\"/>")
                        .append("</channel>\n");
            }
        }
        if (withProgrammes) {
            for (Programme p : programmes) {
                if (!range.contains(p.channel) || p.stop <= windowStart || p.start >= windowEnd) continue;
                tv.append("<programme channel=\"").append(esc(p.channel.id)).append("\" start=\"").append(xmltvTime(p.start))
                        .append("\" stop=\"").append(xmltvTime(p.stop)).append("\">")
                        .append("<title lang=\"eng\">").append(esc(p.title)).append("</title>")
                        .append("<desc lang=\"eng\">").append(esc(describe(p))).append("</desc>");
                if (p.category != null) tv.append("<category lang=\"eng\">").append(esc(p.category)).append("</category>");
                if (episodeCrids) tv.append("<episode-num system=\"crid\">").append(esc(crid(p.channel, p.title))).append("</episode-num>");
                tv.append("</programme>\n");
            }
        }
        return tv.append("</tv>\n").toString();
    }

    private static int index(String value, int open) throws DeviceError {
        if (value == null || value.isEmpty() || value.equals("FirstChannel") || value.equals("LastChannel")) {
            return value != null && value.equals("FirstChannel") ? 1 : open;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new DeviceError(4, "Illegal channel index " + value);
        }
    }

    private static long epochParam(Map<String, List<String>> params, String name, long open) throws DeviceError {
        String value = first(params, name);
        if (value == null || value.isEmpty()) return open;
        try {
            return Long.parseLong(value) * 1000;
        } catch (NumberFormatException e) {
            throw new DeviceError(4, "Illegal parameter " + name);
        }
    }

    // ------------------------------------------------------------------ files and pages

    private void sendTuners(HttpExchange exchange) throws IOException {
        String xml;
        synchronized (this) {
            if (channels.isEmpty()) {
                xml = null;
            } else {
                StringBuilder tuners = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Tuners>");
                for (int i = 0; i < 2; i++) tuners.append("<Tuner ID=\"").append(i).append("\" RFType=\"").append(rfType).append("\"/>");
                xml = tuners.append("</Tuners>\n").toString();
            }
        }
        if (xml == null) send(exchange, 404, "text/plain", "Tuners not configured".getBytes(StandardCharsets.UTF_8));
        else send(exchange, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** OPTION=0 web manager, OPTION=9 web update, OPTION=10 the update preparation of old firmware. */
    private synchronized String manageAppPage(Map<String, List<String>> params) {
        String option = String.valueOf(first(params, "OPTION"));
        String control = CONTROL_PATH + "?OPTION=1&Method=";
        switch (option) {
            case "9":
                return "<h1>Software update</h1><p>Installed: " + esc(softwareVersion) + "</p><p>"
                        + (updateAvailable ? "Available: " + esc(latestVersion) : "No update available") + "</p>"
                        + "<p><a href=\"" + control + "IsSwUpdateRequired\">Check for update</a></p>";
            case "10":
                return "<p>Prepared update to " + esc(String.valueOf(first(params, "UpdateTo"))) + " from "
                        + esc(String.valueOf(first(params, "OPEN_FILE"))) + "</p>";
            default:
                return "<h1>" + esc(deviceName) + "</h1><p>Software " + esc(softwareVersion) + ", " + channels.size()
                        + " channels, " + records.size() + " records, location " + esc(String.valueOf(locationCountry)) + "</p>"
                        + "<p><a href=\"?OPTION=9\">Software update</a></p>";
        }
    }

    /** OPTION=0 starts the web quick setup; OPTION=38 finishes it (installing channels when none). */
    private synchronized String quickSetupPage(Map<String, List<String>> params) {
        if ("38".equals(first(params, "OPTION"))) {
            if (channels.isEmpty()) {
                channels.addAll(air);
                channelsChanged();
            }
            return "<h1>Setup complete</h1><p>" + channels.size() + " channels found.</p>";
        }
        return "<h1>Quick setup of " + esc(deviceName) + "</h1><p>Tuner type " + esc(rfType) + ", "
                + channels.size() + " channels.</p>"
                + "<p><a href=\"" + CONTROL_PATH + "?OPTION=1&amp;Method=IsSwUpdateRequired\">Check for software update</a></p>"
                + "<p><a href=\"/cgi-bin/QuickSetup/QuickSetupApp?OPTION=38\">Finish setup</a></p>";
    }

    private void sendStream(HttpExchange exchange, String channelId) throws IOException {
        Channel channel = null;
        synchronized (this) {
            for (Channel c : channels) {
                if (c.id.equals(channelId)) channel = c;
            }
            if (channel != null) {
                activeChannel = channel.id;
                if (channel.isEncrypted()) {
                    mmiEvents.add(el("MsgType", "INFO") + el("TunerID", 0) + el("MsgID", ++mmiMsgId) + el("SlotNUM", 0)
                            + el("AnswerSize", 0) + el("TITLE", "Conditional access") + el("SUBTITLE", channel.name)
                            + el("STR1", "This service is scrambled") + el("STR2", "Insert a valid smart card")
                            + el("BOTTOM-TXT", "Press OK to close") + el("TimeOut", 10));
                    notifyAll();
                }
            }
        }
        if (channel == null) {
            send(exchange, 404, "text/plain", "Unknown channel".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The response is a fixed 2000 packets (2000 × 188 = 376,000 bytes) whose payloads repeat
        // the channel's id and name, and then it ends. A live channel stream of the device carries
        // the broadcast itself.
        send(exchange, 200, "video/mp2t", transportStream(channel, 2000));
    }

    private void sendRecording(HttpExchange exchange, String id) throws IOException {
        Rec rec = null;
        synchronized (this) {
            advance();
            try {
                rec = records.get(Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
                // not a record id
            }
            if (rec != null && (rec.state.equals("scheduled") || rec.state.equals("Error"))) rec = null;
        }
        if (rec == null) {
            send(exchange, 404, "text/plain", "Unknown recording".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The file holds no recorded broadcast, only generated program tables, clock packets and
        // channel-name filler. Its length comes from fileSize at request time: a 30-minute
        // recording has 1800 × 1880 = 3,384,000 bytes, so it gets 1800 one-second blocks of 10
        // packets each.
        send(exchange, 200, "video/mp2t", recordingStream(rec.channel, (int) (rec.fileSize / BYTES_PER_SECOND)));
    }

    /**
     * A recording as a player reads it: each second starts with the program tables (PAT, and the
     * PMT naming the channel's PID as the clock reference) and a packet carrying that second's
     * clock (PCR), so a player learns the length from the first and last clock and can seek; the
     * other packets carry the channel's name.
     */
    private static byte[] recordingStream(Channel channel, int seconds) {
        int pid = 0x100 + channel.sid() % 0x1000;
        int perSecond = (int) (BYTES_PER_SECOND / 188);
        byte[] payload = transportStream(channel, perSecond);
        byte[] pat = section(0, 0x00, 0x01, new int[] {0x00, 0x01, 0xE0 | 0x1000 >> 8, 0x1000 & 0xff});
        byte[] pmt = section(0x1000, 0x02, 0x01, new int[] {0xE0 | pid >> 8, pid & 0xff, 0xF0, 0x00});
        byte[] out = new byte[seconds * perSecond * 188];
        for (int s = 0; s < seconds; s++) {
            int o = s * perSecond * 188;
            System.arraycopy(pat, 0, out, o, 188);
            System.arraycopy(pmt, 0, out, o + 188, 188);
            // adaptation field only: the clock base in 90 kHz units, extension 0
            long base = s * 90_000L;
            byte[] pcr = {0x47, (byte) (pid >> 8 & 0x1f), (byte) pid, (byte) (0x20 | (s & 0x0f)), (byte) 183, 0x10,
                    (byte) (base >> 25), (byte) (base >> 17), (byte) (base >> 9), (byte) (base >> 1),
                    (byte) ((base & 1) << 7 | 0x7e), 0};
            System.arraycopy(pcr, 0, out, o + 2 * 188, pcr.length);
            for (int j = pcr.length; j < 188; j++) out[o + 2 * 188 + j] = (byte) 0xff;
            System.arraycopy(payload, 3 * 188, out, o + 3 * 188, (perSecond - 3) * 188);
        }
        return out;
    }

    /** One packet holding a PSI section (table id, id extension) with the given body and its CRC. */
    private static byte[] section(int pid, int tableId, int idExtension, int[] body) {
        int length = 5 + body.length + 4;
        byte[] section = new byte[3 + length];
        section[0] = (byte) tableId;
        section[1] = (byte) (0xB0 | length >> 8);
        section[2] = (byte) length;
        section[3] = (byte) (idExtension >> 8);
        section[4] = (byte) idExtension;
        section[5] = (byte) 0xC1;
        for (int i = 0; i < body.length; i++) section[8 + i] = (byte) body[i];
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < section.length - 4; i++) {
            crc ^= (section[i] & 0xff) << 24;
            for (int b = 0; b < 8; b++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) section[section.length - 4 + i] = (byte) (crc >>> (24 - 8 * i));
        byte[] packet = new byte[188];
        Arrays.fill(packet, (byte) 0xff);
        packet[0] = 0x47;
        packet[1] = (byte) (0x40 | pid >> 8);
        packet[2] = (byte) pid;
        packet[3] = 0x10;
        packet[4] = 0;
        System.arraycopy(section, 0, packet, 5, section.length);
        return packet;
    }

    /** MPEG transport-stream packets on the channel's service id, carrying its name as payload. */
    private static byte[] transportStream(Channel channel, int packets) {
        byte[] name = (channel.id + " " + channel.name + " ").getBytes(StandardCharsets.US_ASCII);
        int pid = 0x100 + channel.sid() % 0x1000;
        byte[] out = new byte[packets * 188];
        for (int i = 0; i < packets; i++) {
            int o = i * 188;
            out[o] = 0x47;
            out[o + 1] = (byte) (pid >> 8 & 0x1f);
            out[o + 2] = (byte) pid;
            out[o + 3] = (byte) (0x10 | (i & 0x0f));
            for (int j = 4; j < 188; j++) out[o + j] = name[(j - 4) % name.length];
        }
        return out;
    }

    private void sendLogo(HttpExchange exchange, String id) throws IOException {
        // Draws a plain 64×64 square in one colour, with the hue taken from the id's hashCode,
        // rather than the channel's real logo image.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }
}
