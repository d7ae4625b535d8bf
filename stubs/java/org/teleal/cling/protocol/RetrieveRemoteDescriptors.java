// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a device description from the advertised LOCATION, and the SCPD of each of its
 * services, then adds the device to the registry. Any failure is reported as a discovery
 * failure of the advertised identity.
 */
public class RetrieveRemoteDescriptors implements Runnable {

    private static final int TIMEOUT_MILLIS = 5000;

    private final Registry registry;
    private final RemoteDeviceIdentity identity;

    public RetrieveRemoteDescriptors(Registry registry, RemoteDeviceIdentity identity) {
        this.registry = registry;
        this.identity = identity;
    }

    @Override
    public void run() {
        registry.notifyDiscoveryStarted(new RemoteDevice(identity));
        try {
            registry.addDevice(describe());
        } catch (Exception e) {
            registry.notifyDiscoveryFailure(new RemoteDevice(identity), e);
        }
    }

    RemoteDevice describe() throws Exception {
        URL location = identity.getDescriptorURL();
        Element root = parse(location);
        String urlBase = childText(root, "URLBase");
        URL baseURL = urlBase != null && !urlBase.isEmpty() ? new URL(urlBase) : null;
        URL resolveAgainst = baseURL != null ? baseURL : location;

        // Only the root device is read, and any nested deviceList of embedded devices is ignored
        // here, whereas Cling's descriptor reader also builds the embedded devices into the
        // RemoteDevice.
        Element device = child(root, "device");
        if (device == null) {
            throw new IOException("No device element in " + location);
        }
        String typeText = childText(device, "deviceType");
        DeviceType type = typeText != null ? DeviceType.valueOf(typeText) : null;
        if (type == null) {
            throw new IOException("Invalid deviceType '" + typeText + "' in " + location);
        }
        String udnText = childText(device, "UDN");
        UDN udn = udnText != null ? UDN.valueOf(udnText) : identity.getUdn();

        DeviceDetails details = new DeviceDetails(baseURL,
                childText(device, "friendlyName"),
                new ModelDetails(childText(device, "modelName"), childText(device, "modelDescription")),
                childText(device, "serialNumber"));

        List<Icon> icons = new ArrayList<>();
        for (Element icon : children(child(device, "iconList"), "icon")) {
            String url = childText(icon, "url");
            if (url != null) {
                icons.add(new Icon(URI.create(url)));
            }
        }

        List<Service> services = new ArrayList<>();
        for (Element service : children(child(device, "serviceList"), "service")) {
            String serviceTypeText = childText(service, "serviceType");
            ServiceType serviceType = serviceTypeText != null ? ServiceType.valueOf(serviceTypeText) : null;
            if (serviceType == null) {
                throw new IOException("Invalid serviceType '" + serviceTypeText + "' in " + location);
            }
            URL scpdURL = new URL(resolveAgainst, childText(service, "SCPDURL"));
            URL controlURL = new URL(resolveAgainst, childText(service, "controlURL"));
            // Each action carries only its name: this stub reads no argumentList or
            // serviceStateTable from the SCPD, unlike Cling, which builds each action's arguments
            // and the service's state variables from it.
            services.add(new Service(serviceType, controlURL, actions(scpdURL)));
        }

        return new RemoteDevice(
                new RemoteDeviceIdentity(udn, identity.getMaxAgeSeconds(), location),
                type, details, icons.toArray(new Icon[0]), services.toArray(new Service[0]));
    }

    private static Action[] actions(URL scpdURL) throws Exception {
        Element scpd = parse(scpdURL);
        List<Action> actions = new ArrayList<>();
        for (Element action : children(child(scpd, "actionList"), "action")) {
            String name = childText(action, "name");
            if (name != null) {
                actions.add(new Action(name));
            }
        }
        return actions.toArray(new Action[0]);
    }

    private static Element parse(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("GET " + url + " gave " + connection.getResponseCode());
            }
            byte[] body = SendingAction.readAll(connection.getInputStream());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        } finally {
            connection.disconnect();
        }
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        if (parent == null) {
            return result;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(localName(n))) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static Element child(Element parent, String localName) {
        List<Element> list = children(parent, localName);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String childText(Element parent, String localName) {
        Element e = child(parent, localName);
        return e != null ? e.getTextContent().trim() : null;
    }
}
