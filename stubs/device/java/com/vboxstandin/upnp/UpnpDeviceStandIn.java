// Stand-in for the UPnP side of the VBox device (and of network renderers) for tests and the
// start command: an SSDP responder and an HTTP server with the device description.
package com.vboxstandin.upnp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A UPnP root device: answers M-SEARCH on ssdpHost:ssdpPort (joining the group when ssdpHost is
 * a multicast address), sends ssdp:alive / ssdp:byebye to notifyHost:notifyPort on demand, and
 * serves /description.xml, /icon.png, each service's SCPD and its SOAP control URL over HTTP on
 * httpHost:httpPort. Port 0 picks a free port (see getSsdpPort, getHttpPort). Every message it
 * was sent is added to the log: "M-SEARCH st", "GET /path", "Action Arg=value ...". With
 * answerFor, its SSDP socket also answers searches for other devices, so that one search address
 * finds several devices; a device that was stopped is no longer answered for.
 */
public abstract class UpnpDeviceStandIn {

    public static final int MAX_AGE_SECONDS = 1800;

    /** A UPnP error a subclass answers an action with. */
    public static class UpnpFault extends Exception {
        final int code;

        public UpnpFault(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    /** One service of the device: type short name (e.g. "AVTransport") and its action names. */
    protected static class ServiceSpec {
        final String type;
        final String[] actions;

        protected ServiceSpec(String type, String... actions) {
            this.type = type;
            this.actions = actions;
        }

        String urn() {
            return "urn:schemas-upnp-org:service:" + type + ":1";
        }
    }

    private final String ssdpHost;
    private final int ssdpPortWanted;
    private final String httpHost;
    private final int httpPortWanted;
    private final String notifyHost;
    private final int notifyPort;
    protected final String udn;
    protected final String friendlyName;
    private final List<String> log = new CopyOnWriteArrayList<>();

    private final List<UpnpDeviceStandIn> answeredFor = new CopyOnWriteArrayList<>();

    private DatagramSocket ssdpSocket;
    private HttpServer httpServer;
    private Thread ssdpThread;
    private volatile boolean running;

    protected UpnpDeviceStandIn(String ssdpHost, int ssdpPort, String httpHost, int httpPort,
                                String notifyHost, int notifyPort, String udn, String friendlyName) {
        this.ssdpHost = ssdpHost;
        this.ssdpPortWanted = ssdpPort;
        this.httpHost = httpHost;
        this.httpPortWanted = httpPort;
        this.notifyHost = notifyHost;
        this.notifyPort = notifyPort;
        this.udn = udn;
        this.friendlyName = friendlyName;
    }

    /** Short device type, e.g. "MediaServer". */
    protected abstract String deviceType();

    protected abstract List<ServiceSpec> services();

    /** Extra elements for the device element of the description (already XML). */
    protected String extraDeviceXml() {
        return "";
    }

    /** Answers an action with its output arguments, or throws a UpnpFault to refuse it. */
    protected abstract Map<String, String> action(String serviceType, String name, Map<String, String> args)
            throws UpnpFault;

    public List<String> getLog() {
        return log;
    }

    public int getSsdpPort() {
        return ssdpSocket.getLocalPort();
    }

    public int getHttpPort() {
        return httpServer.getAddress().getPort();
    }

    public String getUdn() {
        return udn;
    }

    public String getLocation() {
        return "http://" + httpHost + ":" + getHttpPort() + "/description.xml";
    }

    public UpnpDeviceStandIn start() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(httpHost, httpPortWanted), 0);
        httpServer.createContext("/", this::http);
        httpServer.start();

        InetAddress ssdpAddress = InetAddress.getByName(ssdpHost);
        if (ssdpAddress.isMulticastAddress()) {
            MulticastSocket socket = new MulticastSocket(ssdpPortWanted);
            socket.joinGroup(ssdpAddress);
            ssdpSocket = socket;
        } else {
            ssdpSocket = new DatagramSocket(new InetSocketAddress(ssdpAddress, ssdpPortWanted));
        }
        ssdpThread = new Thread(this::ssdp, "standin-ssdp-" + udn);
        ssdpThread.setDaemon(true);
        running = true;
        ssdpThread.start();
        return this;
    }

    /** Answers searches sent to this device's SSDP address for the other device too. */
    public UpnpDeviceStandIn answerFor(UpnpDeviceStandIn other) {
        answeredFor.add(other);
        return this;
    }

    public void stop() {
        running = false;
        if (ssdpSocket != null) {
            ssdpSocket.close();
        }
        if (httpServer != null) {
            httpServer.stop(0);
        }
    }

    public void sendAlive() throws IOException {
        notifyAll("ssdp:alive");
    }

    public void sendByebye() throws IOException {
        notifyAll("ssdp:byebye");
    }

    // ---------------------------------------------------------------------------------------------
    // SSDP

    private String deviceUrn() {
        return "urn:schemas-upnp-org:device:" + deviceType() + ":1";
    }

    /** Notification types / search targets this device answers for. */
    private List<String> targets() {
        List<String> targets = new ArrayList<>();
        targets.add("upnp:rootdevice");
        targets.add("uuid:" + udn);
        targets.add(deviceUrn());
        for (ServiceSpec s : services()) {
            targets.add(s.urn());
        }
        return targets;
    }

    private String usn(String target) {
        return target.equals("uuid:" + udn) ? target : "uuid:" + udn + "::" + target;
    }

    private void notifyAll(String nts) throws IOException {
        for (String nt : targets()) {
            StringBuilder sb = new StringBuilder("NOTIFY * HTTP/1.1\r\n")
                    .append("HOST: 239.255.255.250:1900\r\n")
                    .append("NT: ").append(nt).append("\r\n")
                    .append("NTS: ").append(nts).append("\r\n")
                    .append("USN: ").append(usn(nt)).append("\r\n");
            if (nts.equals("ssdp:alive")) {
                sb.append("CACHE-CONTROL: max-age=").append(MAX_AGE_SECONDS).append("\r\n")
                        .append("LOCATION: ").append(getLocation()).append("\r\n")
                        .append("SERVER: Linux/4.0 UPnP/1.0 standin/1.0\r\n");
            }
            send(sb.append("\r\n").toString(), new InetSocketAddress(notifyHost, notifyPort));
        }
    }

    private void send(String message, InetSocketAddress to) throws IOException {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        ssdpSocket.send(new DatagramPacket(data, data.length, to));
    }

    /** Sends this device's search responses for st to a searcher, from the given socket. */
    private void answer(String st, InetSocketAddress to, DatagramSocket via) throws IOException {
        if (!running) {
            return;
        }
        for (String target : targets()) {
            // Replies go out at once, one datagram per matching target, with no random wait up to
            // the MX value and no check of the MAN header, both of which the UPnP device
            // architecture asks of a device answering M-SEARCH.
            if (st.equals("ssdp:all") || st.equals(target)) {
                String response = "HTTP/1.1 200 OK\r\n"
                        + "CACHE-CONTROL: max-age=" + MAX_AGE_SECONDS + "\r\n"
                        + "EXT:\r\n"
                        + "LOCATION: " + getLocation() + "\r\n"
                        + "SERVER: Linux/4.0 UPnP/1.0 standin/1.0\r\n"
                        + "ST: " + target + "\r\n"
                        + "USN: " + usn(target) + "\r\n\r\n";
                byte[] data = response.getBytes(StandardCharsets.UTF_8);
                via.send(new DatagramPacket(data, data.length, to));
            }
        }
    }

    private void ssdp() {
        byte[] buf = new byte[8192];
        while (!ssdpSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                ssdpSocket.receive(packet);
                String[] lines = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)
                        .split("\r?\n");
                if (!lines[0].startsWith("M-SEARCH")) {
                    continue;
                }
                String st = null;
                for (String line : lines) {
                    if (line.toUpperCase(Locale.ROOT).startsWith("ST:")) {
                        st = line.substring(3).trim();
                    }
                }
                if (st == null) {
                    continue;
                }
                log.add("M-SEARCH " + st);
                InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
                answer(st, from, ssdpSocket);
                for (UpnpDeviceStandIn other : answeredFor) {
                    other.answer(st, from, ssdpSocket);
                }
            } catch (IOException e) {
                if (ssdpSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void http(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET")) {
                log.add("GET " + path);
                if (path.equals("/description.xml")) {
                    reply(exchange, 200, "text/xml; charset=\"utf-8\"", description().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (path.equals("/icon.png")) {
                    reply(exchange, 200, "image/png", ICON_PNG);
                    return;
                }
                for (ServiceSpec s : services()) {
                    if (path.equals("/" + s.type + ".xml")) {
                        reply(exchange, 200, "text/xml; charset=\"utf-8\"", scpd(s).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            } else if (exchange.getRequestMethod().equals("POST")) {
                for (ServiceSpec s : services()) {
                    // The action is taken from the first element of the SOAP Body alone; the
                    // SOAPACTION header is never read, so a call whose header and body disagree is
                    // still run as the body names it.
                    if (path.equals("/" + s.type + "/control")) {
                        control(exchange, s);
                        return;
                    }
                }
            }
            reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void control(HttpExchange exchange, ServiceSpec service) throws IOException {
        String name;
        Map<String, String> args = new LinkedHashMap<>();
        try {
            Element body = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getDocumentElement();
            for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "Body".equals(n.getLocalName())) {
                    body = (Element) n;
                }
            }
            Element call = firstElement(body);
            name = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    args.put(n.getLocalName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            // Any failure reading the request, including a missing Body element or a Body with no
            // child element, is answered with fault 402, whichever action was meant.
            reply(exchange, 500, "text/xml; charset=\"utf-8\"", fault(402, "Invalid Args"));
            return;
        }
        StringBuilder line = new StringBuilder(name);
        for (Map.Entry<String, String> a : args.entrySet()) {
            line.append(' ').append(a.getKey()).append('=').append(a.getValue());
        }
        log.add(line.toString());

        Map<String, String> out;
        try {
            boolean listed = false;
            for (String a : service.actions) {
                listed |= a.equals(name);
            }
            if (!listed) {
                throw new UpnpFault(401, "Invalid Action");
            }
            out = action(service.type, name, args);
        } catch (UpnpFault f) {
            reply(exchange, 500, "text/xml; charset=\"utf-8\"", fault(f.code, f.getMessage()));
            return;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(name).append("Response xmlns:u=\"").append(service.urn()).append("\">");
        for (Map.Entry<String, String> o : out.entrySet()) {
            sb.append('<').append(o.getKey()).append('>').append(escape(o.getValue()))
                    .append("</").append(o.getKey()).append('>');
        }
        sb.append("</u:").append(name).append("Response></s:Body></s:Envelope>");
        reply(exchange, 200, "text/xml; charset=\"utf-8\"", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty element");
    }

    private static byte[] fault(int code, String description) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + escape(description) + "</errorDescription></UPnPError>"
                + "</detail></s:Fault></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** No URLBase: the app takes the device's IP from the description's address. */
    private String description() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<root xmlns=\"urn:schemas-upnp-org:device-1-0\">")
                .append("<specVersion><major>1</major><minor>0</minor></specVersion><device>")
                .append("<deviceType>").append(deviceUrn()).append("</deviceType>")
                .append("<friendlyName>").append(escape(friendlyName)).append("</friendlyName>")
                .append("<UDN>uuid:").append(udn).append("</UDN>")
                .append(extraDeviceXml())
                .append("<iconList><icon><mimetype>image/png</mimetype><width>48</width><height>48</height>")
                .append("<depth>24</depth><url>/icon.png</url></icon></iconList><serviceList>");
        for (ServiceSpec s : services()) {
            // Each service advertises an eventSubURL, but the HTTP handler only serves GET and
            // POST, so a SUBSCRIBE there gets the 404 reply instead of an event subscription.
            sb.append("<service><serviceType>").append(s.urn()).append("</serviceType>")
                    .append("<serviceId>urn:upnp-org:serviceId:").append(s.type).append("</serviceId>")
                    .append("<SCPDURL>/").append(s.type).append(".xml</SCPDURL>")
                    .append("<controlURL>/").append(s.type).append("/control</controlURL>")
                    .append("<eventSubURL>/").append(s.type).append("/event</eventSubURL></service>");
        }
        return sb.append("</serviceList></device></root>").toString();
    }

    private static String scpd(ServiceSpec s) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">")
                .append("<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
        for (String a : s.actions) {
            sb.append("<action><name>").append(a).append("</name></action>");
        }
        // The SCPD lists action names only, with no argument lists and an empty serviceStateTable,
        // unlike a UPnP service description that declares each action's arguments and state
        // variables.
        return sb.append("</actionList><serviceStateTable/></scpd>").toString();
    }

    protected static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** A 48x48 solid blue PNG. */
    private static final byte[] ICON_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAAOklEQVR42u3OQQ0AAAgEoItiNKMazRbOBxsBSPW8EiEhISEhISEhISEhISEhISEhISEhISEhISGhOwtxT0Cm2KF39AAAAABJRU5ErkJggg==");
}
