// Stand-in for the Cling UPnP library (org.teleal.cling 1.0.x), which no package registry serves.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.SSDPRouter;

/**
 * Android service running a UPnP control point: SSDP search and advertisements, a registry of
 * found devices and action calls. Bind it to get an AndroidUpnpService. Network work runs on
 * the service's own threads; the router starts on them in onCreate and stops in onDestroy.
 */
public class AndroidUpnpServiceImpl extends Service {

    protected AndroidUpnpServiceConfiguration configuration;
    protected Registry registry;
    protected ControlPoint controlPoint;
    protected SSDPRouter router;
    protected ExecutorService executor;
    private WifiManager.MulticastLock multicastLock;

    protected final Binder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        configuration = createConfiguration(wifiManager);

        // Android drops multicast datagrams for apps that hold no multicast lock.
        if (wifiManager != null) {
            multicastLock = wifiManager.createMulticastLock("cling");
            multicastLock.setReferenceCounted(false);
            multicastLock.acquire();
        }

        final AtomicInteger threads = new AtomicInteger();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cling-" + threads.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        registry = new Registry(configuration.getRegistryMaintenanceIntervalMillis());
        router = new SSDPRouter(configuration, registry, executor);
        controlPoint = new ControlPoint(router, executor);
        router.start();
    }

    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        router.shutdown();
        registry.shutdown();
        executor.shutdownNow();
        if (multicastLock != null) {
            multicastLock.release();
        }
        super.onDestroy();
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        @Override
        public Registry getRegistry() {
            return registry;
        }

        @Override
        public ControlPoint getControlPoint() {
            return controlPoint;
        }
    }
}
