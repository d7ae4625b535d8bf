// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Service;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Posts one action invocation as a SOAP request to its service's control URL and reads the
 * response. A 200 response is success; anything else, a UPnP fault or no response is a failure.
 */
public class SendingAction {

    private static final int TIMEOUT_MILLIS = 10000;
    private static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";

    private final ActionInvocation invocation;
    private String failure;

    public SendingAction(ActionInvocation invocation) {
        this.invocation = invocation;
    }

    /**
     * Null until execute has run, and after a successful call.
     */
    public String getFailure() {
        return failure;
    }

    /**
     * Returns the response status, or null when the request could not be sent or answered.
     */
    public UpnpResponse execute() {
        Action action = invocation.getAction();
        if (action == null || action.getService() == null) {
            failure = "No action to invoke";
            return null;
        }
        Service service = action.getService();
        String serviceType = service.getServiceType().toString();
        HttpURLConnection connection = null;
        try {
            byte[] body = envelope(serviceType, action.getName(), invocation.getInput())
                    .getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) service.getControlURL().openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action.getName() + "\"");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            UpnpResponse response = new UpnpResponse(status, connection.getResponseMessage());
            if (status != HttpURLConnection.HTTP_OK) {
                InputStream err = connection.getErrorStream();
                failure = err != null ? fault(readAll(err)) : null;
                if (failure == null) {
                    failure = "Action " + action.getName() + " was not accepted";
                }
            } else {
                // The body of a 200 response is read and then discarded, so this stub never sets
                // output argument values on the invocation, unlike Cling, which parses the SOAP
                // response into the invocation's output values.
                readAll(connection.getInputStream());
            }
            return response;
        } catch (IOException e) {
            failure = "Action " + action.getName() + " could not be sent: " + e;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static String envelope(String serviceType, String actionName, Map<String, String> input) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<s:Envelope xmlns:s=\"").append(SOAP_ENVELOPE_NS)
                .append("\" s:encodingStyle=\"").append(SOAP_ENCODING).append("\">");
        sb.append("<s:Body><u:").append(actionName).append(" xmlns:u=\"").append(serviceType).append("\">");
        for (Map.Entry<String, String> arg : input.entrySet()) {
            sb.append('<').append(arg.getKey()).append('>').append(escape(arg.getValue()))
                    .append("</").append(arg.getKey()).append('>');
        }
        sb.append("</u:").append(actionName).append("></s:Body></s:Envelope>");
        return sb.toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * The UPnP error of a fault response as "description (code N)", or null when there is none.
     */
    private static String fault(byte[] body) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body));
            String code = text(doc.getElementsByTagNameNS("*", "errorCode"));
            String description = text(doc.getElementsByTagNameNS("*", "errorDescription"));
            if (code == null && description == null) {
                return null;
            }
            return description + " (code " + code + ")";
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(NodeList nodes) {
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
