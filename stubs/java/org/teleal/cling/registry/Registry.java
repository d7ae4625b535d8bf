// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

/**
 * The remote devices currently known, keyed by UDN, each with the time its last advertisement
 * runs out. Maintenance runs every maintenance interval and removes devices whose max-age has
 * passed. While paused the registry runs no maintenance and takes in no advertisements, so no
 * device is added or removed until resume.
 */
public class Registry {

    private static final Logger log = Logger.getLogger(Registry.class.getName());

    private final int maintenanceIntervalMillis;
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<UDN, Entry> devices = new HashMap<>();
    private final ExecutorService notifier = Executors.newSingleThreadExecutor(daemon("cling-registry"));
    private final ScheduledExecutorService maintainer =
            Executors.newSingleThreadScheduledExecutor(daemon("cling-maintenance"));
    private ScheduledFuture<?> maintenance;
    private boolean paused = true;

    private static class Entry {
        final RemoteDevice device;
        long expiresAt;

        Entry(RemoteDevice device, long expiresAt) {
            this.device = device;
            this.expiresAt = expiresAt;
        }
    }

    public Registry(int maintenanceIntervalMillis) {
        this.maintenanceIntervalMillis = maintenanceIntervalMillis;
        resume();
    }

    static ThreadFactory daemon(final String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    synchronized public void pause() {
        if (paused) {
            return;
        }
        paused = true;
        if (maintenance != null) {
            maintenance.cancel(false);
            maintenance = null;
        }
    }

    synchronized public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        maintenance = maintainer.scheduleWithFixedDelay(this::maintain,
                maintenanceIntervalMillis, maintenanceIntervalMillis, TimeUnit.MILLISECONDS);
    }

    synchronized public boolean isPaused() {
        return paused;
    }

    /**
     * A new advertisement of a known device: its max-age starts again. Returns false when the
     * device is not known (or the registry is paused).
     */
    synchronized public boolean update(UDN udn, int maxAgeSeconds) {
        Entry entry = devices.get(udn);
        if (paused || entry == null) {
            return false;
        }
        entry.expiresAt = System.currentTimeMillis() + maxAgeSeconds * 1000L;
        return true;
    }

    synchronized public void notifyDiscoveryStarted(final RemoteDevice device) {
        if (paused) {
            return;
        }
        notifyListeners(l -> l.remoteDeviceDiscoveryStarted(this, device));
    }

    synchronized public void notifyDiscoveryFailure(final RemoteDevice device, final Exception ex) {
        if (paused) {
            return;
        }
        notifyListeners(l -> l.remoteDeviceDiscoveryFailed(this, device, ex));
    }

    synchronized public void addDevice(final RemoteDevice device) {
        UDN udn = device.getIdentity().getUdn();
        if (paused || devices.containsKey(udn)) {
            return;
        }
        long expiresAt = System.currentTimeMillis() + device.getIdentity().getMaxAgeSeconds() * 1000L;
        devices.put(udn, new Entry(device, expiresAt));
        notifyListeners(l -> l.remoteDeviceAdded(this, device));
    }

    /**
     * Removal after ssdp:byebye. An unknown UDN is ignored.
     */
    synchronized public void removeDevice(UDN udn) {
        if (paused) {
            return;
        }
        final Entry entry = devices.remove(udn);
        if (entry != null) {
            notifyListeners(l -> l.remoteDeviceRemoved(this, entry.device));
        }
    }

    synchronized private void maintain() {
        if (paused) {
            return;
        }
        long now = System.currentTimeMillis();
        List<RemoteDevice> expired = new ArrayList<>();
        for (Iterator<Entry> it = devices.values().iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (entry.expiresAt <= now) {
                it.remove();
                expired.add(entry.device);
            }
        }
        for (final RemoteDevice device : expired) {
            log.fine("Max-age of " + device + " has passed");
            notifyListeners(l -> l.remoteDeviceRemoved(this, device));
        }
    }

    public void shutdown() {
        pause();
        maintainer.shutdownNow();
        notifier.shutdown();
    }

    private interface Call {
        void on(RegistryListener listener);
    }

    /**
     * Listeners are called on the notifier thread, in the order the changes happened. A listener
     * that throws is logged and the others still get the call.
     */
    private void notifyListeners(final Call call) {
        if (notifier.isShutdown()) {
            return;
        }
        notifier.execute(() -> {
            for (RegistryListener listener : listeners) {
                try {
                    call.on(listener);
                } catch (RuntimeException e) {
                    log.log(Level.WARNING, "Registry listener failed", e);
                }
            }
        });
    }
}
