// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.controlpoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.teleal.cling.transport.SSDPRouter;

/**
 * Starts searches and action calls. Both run on the service's threads and return at once.
 */
public class ControlPoint {

    public static final String ST_ALL = "ssdp:all";
    public static final int DEFAULT_MX_SECONDS = 3;

    private final SSDPRouter router;
    private final ExecutorService executor;

    public ControlPoint(SSDPRouter router, ExecutorService executor) {
        this.router = router;
        this.executor = executor;
    }

    /**
     * Sends one M-SEARCH for all devices. Answers arrive later through the registry listeners.
     * Throws at once when the search cannot be sent (see SSDPRouter.getSearchDestination).
     */
    public void search() {
        router.getSearchDestination();
        executor.execute(() -> router.search(ST_ALL, DEFAULT_MX_SECONDS));
    }

    /**
     * Sends the callback's action; its success or failure is then called on a service thread.
     */
    public Future<?> execute(ActionCallback callback) {
        return executor.submit(callback);
    }
}
