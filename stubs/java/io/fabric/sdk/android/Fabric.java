// Stand-in for the Fabric SDK (io.fabric.sdk.android), a crash-reporting service's start-up
// library that is no longer served. with() only keeps the kits it is given; nothing is sent
// anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /**
     * Starts the given kits once per process; later calls return the first instance.
     */
    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
            }
        }
        return singleton;
    }
}
