// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.model.types;

/**
 * Unique Device Name: the identifier that follows "uuid:" in a UDN or USN.
 */
public class UDN {

    public static final String PREFIX = "uuid:";

    private final String identifierString;

    public UDN(String identifierString) {
        this.identifierString = identifierString;
    }

    public String getIdentifierString() {
        return identifierString;
    }

    /**
     * Accepts "uuid:ID" and also a USN such as "uuid:ID::urn:...", keeping only ID.
     */
    public static UDN valueOf(String udnString) {
        String s = udnString.trim();
        if (s.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
            s = s.substring(PREFIX.length());
        }
        int end = s.indexOf("::");
        if (end != -1) {
            s = s.substring(0, end);
        }
        return new UDN(s);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && identifierString.equals(((UDN) o).identifierString);
    }

    @Override
    public int hashCode() {
        return identifierString.hashCode();
    }

    @Override
    public String toString() {
        return PREFIX + identifierString;
    }
}
