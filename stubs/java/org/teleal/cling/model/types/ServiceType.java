// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.model.types;

/**
 * Service type of the form urn:NAMESPACE:service:TYPE:VERSION.
 */
public class ServiceType {

    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public ServiceType(String namespace, String type) {
        this(namespace, type, 1);
    }

    /**
     * True when namespace and type match and this version is at least that of the given type.
     */
    public boolean implementsVersion(ServiceType that) {
        return that != null && namespace.equals(that.namespace) && type.equals(that.type)
                && version >= that.version;
    }

    /**
     * Returns null when the text is not a service type URN.
     */
    public static ServiceType valueOf(String s) {
        String[] parts = s.trim().split(":");
        if (parts.length != 5 || !"urn".equals(parts[0]) || !"service".equals(parts[2])) {
            return null;
        }
        try {
            return new ServiceType(parts[1], parts[3], Integer.parseInt(parts[4]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }
}
