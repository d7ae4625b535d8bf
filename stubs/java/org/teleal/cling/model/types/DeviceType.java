// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.model.types;

/**
 * Device type of the form urn:NAMESPACE:device:TYPE:VERSION.
 */
public class DeviceType {

    private final String namespace;
    private final String type;
    private final int version;

    public DeviceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public DeviceType(String namespace, String type) {
        this(namespace, type, 1);
    }

    /**
     * The short type name, for example "MediaServer".
     */
    public String getType() {
        return type;
    }

    /**
     * Returns null when the text is not a device type URN.
     */
    public static DeviceType valueOf(String s) {
        String[] parts = s.trim().split(":");
        if (parts.length != 5 || !"urn".equals(parts[0]) || !"device".equals(parts[2])) {
            return null;
        }
        try {
            return new DeviceType(parts[1], parts[3], Integer.parseInt(parts[4]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":device:" + type + ":" + version;
    }
}
