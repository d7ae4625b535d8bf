// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.model.meta;

import java.net.URI;

/**
 * An icon from the description's iconList; the URI is as written there (often a path).
 */
public class Icon {

    private final URI uri;

    public Icon(URI uri) {
        this.uri = uri;
    }

    public URI getUri() {
        return uri;
    }
}
