package com.zentevia.run;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.app.Service;
import android.app.UiModeManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.ralverio.connect.common.VBoxAppUpdateChecker;
import com.ralverio.connect.tasks.FetchGeoLocationTask;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.media.VboxMediaManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowUIModeManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the part of Android's system server for the app under Robolectric, which only records what
 * the app asks for: it creates the services the app starts or binds, runs the work the app enqueues
 * for its job services, starts the activities the app starts and hands activity results back.
 * Tests and the start command use it with {@code @Config(shadows = {AndroidSystem.Binding.class,
 * AndroidSystem.Jobs.class})}.
 */
public final class AndroidSystem {

    private static final Map<String, Service> services = new HashMap<>();
    private static final Set<String> startedServices = Collections.synchronizedSet(new HashSet<>());
    /** Robolectric lists a bound service's intent among the started ones too. */
    private static final Set<Intent> bindIntents = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private static final List<Object[]> pendingWork = Collections.synchronizedList(new ArrayList<>());
    private static final List<JobInfo> scheduledJobs = Collections.synchronizedList(new ArrayList<>());
    private static final ExecutorService workThread = Executors.newSingleThreadExecutor();

    private final Deque<Entry> activities = new ArrayDeque<>();
    private final Set<Intent> handled = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<String> log = new ArrayList<>();
    private final Set<Long> downloads = new HashSet<>();
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private Bitmap screen;
    private Runnable afterPump;

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry parent;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry parent, Intent intent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public AndroidSystem() {
        services.clear();
        startedServices.clear();
        bindIntents.clear();
        pendingWork.clear();
        scheduledJobs.clear();
        // the app's online lookups stay on this machine, where nothing answers them unless a test
        // points them at its device stand-in
        VBoxAppUpdateChecker.appUpdateUrl = "http://127.0.0.1:9" + DeviceStandIn.APP_UPDATE_PATH;
        FetchGeoLocationTask.geoLocationUrl = "http://127.0.0.1:9" + DeviceStandIn.GEO_PATH;
    }

    /**
     * Ends the app's process, as Android does: Robolectric keeps the app's classes for the next test,
     * so the LocalBroadcastManager singleton, with the receivers the app left registered, is dropped
     * here and the next test's app makes its own. Tests call it when they end.
     */
    public static void endProcess() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            // the process-wide player manager keeps the settings of the app that made it
            Field media = VboxMediaManager.class.getDeclaredField("instance");
            media.setAccessible(true);
            media.set(null, null);
            // the image loader's threads end with the process; the next app starts a new one
            Glide.tearDown();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> load(ComponentName component) {
        try {
            return (Class<T>) Class.forName(component.getClassName(), true, app().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running service of a component, created the way the system creates it. */
    static synchronized Service service(Intent intent) {
        ComponentName component = intent.getComponent();
        Service service = services.get(component.getClassName());
        if (service == null) {
            service = Robolectric.buildService(AndroidSystem.<Service>load(component), intent).create().get();
            services.put(component.getClassName(), service);
        }
        return service;
    }

    /** Starts the launcher activity of the app, as the launcher does. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent, null, -1);
    }

    public Activity foreground() {
        Entry top = activities.peek();
        return top == null ? null : top.controller.get();
    }

    /** HOME: the foreground activity goes to the background. */
    public void leaveApp() {
        activities.peek().controller.pause().stop();
    }

    /** The user comes back to the activity left with leaveApp. */
    public void returnToApp() {
        activities.peek().controller.restart().start().resume();
    }

    /** A configuration change: the foreground activity is made again from its saved state. */
    public Activity recreate() {
        return activities.peek().controller.recreate().get();
    }

    /** Lines telling what the system did since the last call. */
    public List<String> takeLog() {
        List<String> lines = new ArrayList<>(log);
        log.clear();
        return lines;
    }

    private Activity start(Intent intent, Entry parent, int requestCode) {
        handled.add(intent);
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // the permission dialog, answered in allowPermissions
            return null;
        }
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app().getPackageManager()));
        }
        if (intent.getComponent() == null) {
            log.add("no activity handles " + intent);
            if (parent != null) {
                shadowOf(parent.controller.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return null;
        }
        Entry top = activities.peek();
        if (top != null && top.controller.get().getClass().getName().equals(intent.getComponent().getClassName())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            top.controller.newIntent(intent);
            return top.controller.get();
        }
        if (top != null) {
            top.controller.pause().stop();
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(AndroidSystem.<Activity>load(intent.getComponent()), intent);
        activities.push(new Entry(controller, parent, intent, requestCode));
        log.add("started " + intent.getComponent().getShortClassName());
        controller.setup();
        return controller.get();
    }

    /** One pass of the system: services, job work, activities, then the main looper. */
    public void pump() {
        Application app = app();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null) {
                Service service = service(intent);
                if (!bindIntents.remove(intent)) {
                    startedServices.add(intent.getComponent().getClassName());
                }
                service.onStartCommand(intent, 0, 1);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            Service service = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
            if (intent.getComponent() != null) {
                startedServices.remove(intent.getComponent().getClassName());
            }
            if (service != null) {
                service.onDestroy();
            }
        }
        synchronized (pendingWork) {
            for (Object[] work : pendingWork) {
                Service service = service(new Intent().setComponent((ComponentName) work[0]));
                Intent workIntent = (Intent) work[1];
                workThread.execute(() -> handleWork(service, workIntent));
            }
            pendingWork.clear();
        }
        List<JobInfo> jobs;
        synchronized (scheduledJobs) {
            jobs = new ArrayList<>(scheduledJobs);
            scheduledJobs.clear();
        }
        for (JobInfo job : jobs) {
            runJob(job);
        }
        download();
        for (Entry entry : new ArrayList<>(activities)) {
            allowPermissions(entry.controller.get());
            ShadowActivity.IntentForResult forResult;
            while ((forResult = shadowOf(entry.controller.get()).getNextStartedActivityForResult()) != null) {
                start(forResult.intent, entry, forResult.requestCode);
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (!handled.contains(intent)) {
                start(intent, null, -1);
            }
        }
        Entry top = activities.peek();
        while (top != null && top.controller.get().isFinishing()) {
            activities.pop();
            Activity finished = top.controller.get();
            top.controller.pause().stop().destroy();
            log.add("finished " + finished.getClass().getSimpleName());
            Entry below = activities.peek();
            if (top.parent != null && top.requestCode >= 0) {
                shadowOf(top.parent.controller.get()).receiveResult(top.intent,
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            if (below != null) {
                below.controller.restart().start().resume();
            }
            top = below;
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the display draws the foreground window: slides and scrolls (a drawer opening) move on
        // in the views' computeScroll, which only drawing calls
        View window = top == null ? null : top.controller.get().getWindow().getDecorView();
        if (window != null && window.isLaidOut() && window.getWidth() > 0 && window.getHeight() > 0) {
            if (screen == null || screen.getWidth() != window.getWidth() || screen.getHeight() != window.getHeight()) {
                screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            }
            window.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (afterPump != null) {
            afterPump.run();
        }
    }

    /** Runs after each pass of the system, to watch what the screen shows between prints. */
    public void setAfterPump(Runnable watcher) {
        afterPump = watcher;
    }

    /** Answers the activity's permission request as the user who allows it in Android's permission dialog. */
    private void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answered.add(request)) {
            return;
        }
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        log.add("allowed " + String.join(", ", request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                // each result PackageManager.PERMISSION_GRANTED (0)
                new int[request.requestedPermissions.length]);
    }

    /**
     * The web view follows a link to the address as Android's WebView does when the user follows one
     * (Robolectric's loads nothing): its client may take the link over; else the view loads it,
     * off the main thread asking the client whether it answers the request itself and, if not,
     * requesting the page.
     */
    public static void followLink(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceRequest request = linkTo(url);
        if (client != null && client.shouldOverrideUrlLoading(web, request)) {
            return;
        }
        Thread load = new Thread(() -> {
            if (client == null || client.shouldInterceptRequest(web, request) == null) {
                try (InputStream page = new URL(url).openStream()) {
                    page.readAllBytes();
                } catch (IOException e) {
                    // the page does not load, as in a web view
                }
            }
        }, "web-request");
        load.start();
        try {
            load.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        web.loadUrl(url);
    }

    /** The request a WebView hands its client when the user follows a link to the address. */
    private static WebResourceRequest linkTo(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** Lets the app, its threads and the clock run for the given time. */
    public void run(long millis) {
        long step = 50;
        for (long passed = 0; passed < millis; passed += step) {
            pump();
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        pump();
    }

    /** Runs the app's periodic jobs again, as the system does each time their period has passed. */
    public void runPeriodicJobs() {
        JobScheduler scheduler = app().getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.isPeriodic()) {
                runJob(job);
            }
        }
        pump();
    }

    /**
     * The download manager fetches each request the app enqueued into its destination file, then
     * broadcasts that it is complete (successful, or failed when the fetch fails).
     */
    private void download() {
        ShadowDownloadManager manager = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request;
        for (long id = 0; (request = manager.getRequest(id)) != null; id++) {
            if (!downloads.add(id)) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            File file = new File(shadow.getDestination().getPath());
            try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
                file.getParentFile().mkdirs();
                long size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                shadow.setTotalSize(size);
                shadow.setBytesSoFar(size);
                shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                log.add("downloaded " + shadow.getUri());
            } catch (IOException e) {
                shadow.setStatus(DownloadManager.STATUS_FAILED);
                log.add("download failed " + shadow.getUri());
            }
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** A job runs once when it is scheduled, as the system runs a new job whose constraints are met. */
    private static void runJob(JobInfo job) {
        Intent intent = new Intent().setComponent(job.getService());
        JobService service = (JobService) service(intent);
        service.onBind(intent);
        service.onStartJob(new JobParameters(jobCallback(), null, job.getId(), job.getExtras(),
                job.getTransientExtras(), null, 0, false, false, false, null, null, null));
    }

    /** The system's side of a running job: it takes the job's reports and hands out no further work. */
    private static IBinder jobCallback() {
        Binder binder = new Binder();
        try {
            Class<?> callback = Class.forName("android.app.job.IJobCallback");
            Object reports = Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[] {callback},
                    (proxy, method, args) -> {
                        if (method.getName().equals("asBinder")) {
                            return binder;
                        }
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    });
            binder.attachInterface((IInterface) reports, callback.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return binder;
    }

    private static void handleWork(Service service, Intent intent) {
        try {
            Method onHandleWork = findOnHandleWork(service.getClass());
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(service, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method findOnHandleWork(Class<?> type) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod("onHandleWork", Intent.class);
            } catch (NoSuchMethodException ignored) {
                // look in the super class
            }
        }
        throw new NoSuchMethodException("onHandleWork");
    }

    /**
     * Binding a service creates it, as the system does, and hands its binder to the connection;
     * unbinding the last connection destroys a service nobody started.
     */
    @Implements(Instrumentation.class)
    public static class Binding extends ShadowInstrumentation {
        @Override
        protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
            ServiceConnectionDataWrapper given = super.getServiceConnectionDataWrapper(intent);
            if (given.binderForBindService != null || intent.getComponent() == null) {
                return given;
            }
            return new ServiceConnectionDataWrapper(intent.getComponent(), service(intent).onBind(intent));
        }

        private final Map<ServiceConnection, Bound> bound = new HashMap<>();

        /** One binding: once unbound, a connection Robolectric still has queued is not delivered, as on Android. */
        private static final class Bound implements ServiceConnection {
            final ServiceConnection connection;
            final Intent intent;
            boolean unbound;

            Bound(ServiceConnection connection, Intent intent) {
                this.connection = connection;
                this.intent = intent;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (!unbound) {
                    connection.onServiceConnected(name, binder);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                connection.onServiceDisconnected(name);
            }
        }

        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            Bound binding = new Bound(connection, intent);
            bindIntents.add(intent);
            bound.put(connection, binding);
            return super.bindService(intent, binding, flags);
        }

        @Override
        protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
            Bound binding = new Bound(connection, intent);
            bindIntents.add(intent);
            bound.put(connection, binding);
            return super.bindService(intent, flags, executor, binding);
        }

        /**
         * Unbinding the last connection to a service that was not started destroys it, as the system
         * does, so the next bind creates it again.
         */
        @Override
        protected void unbindService(ServiceConnection connection) {
            Bound binding = bound.remove(connection);
            super.unbindService(binding == null ? connection : binding);
            if (binding == null) {
                return;
            }
            binding.unbound = true;
            ComponentName component = binding.intent.getComponent();
            if (component == null || startedServices.contains(component.getClassName())) {
                return;
            }
            for (Bound other : bound.values()) {
                if (component.equals(other.intent.getComponent())) {
                    return;
                }
            }
            Service service;
            synchronized (AndroidSystem.class) {
                service = services.remove(component.getClassName());
            }
            if (service != null) {
                service.onUnbind(binding.intent);
                service.onDestroy();
            }
        }
    }

    /**
     * SystemClock.sleep on a background thread sleeps for real, as on a device (Robolectric would
     * only move its clock, so a thread that sleeps between polls would spin); the main thread keeps
     * Robolectric's clock.
     */
    @Implements(SystemClock.class)
    public static class Clock extends ShadowPausedSystemClock {
        private static volatile long pace = 1;

        /** Background threads sleep the given times faster (1: real time), for a test of a poll that waits minutes. */
        public static void setPace(long times) {
            pace = times;
        }

        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            long end = System.currentTimeMillis() + millis / pace;
            boolean interrupted = false;
            for (long left = millis / pace; left > 0; left = end - System.currentTimeMillis()) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Android's UiModeManager reports the mode type that the device's configuration carries, so a TV
     * (the television qualifier) is a TV before the app is created; Robolectric's reports none unless
     * a test sets one. Every test has it (robolectric.properties).
     */
    @Implements(UiModeManager.class)
    public static class UiMode extends ShadowUIModeManager {
        @Implementation
        @Override
        protected int getCurrentModeType() {
            return Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        }
    }

    /**
     * A TV is worked with a remote, not by touch, so its views start out of touch mode: Android TV
     * sets the framework's config_defaultInTouchMode to false, where Robolectric's resources say true
     * (as a phone's do).
     */
    @Implements(Resources.class)
    public static class Remote extends ShadowResources {
        @RealObject
        private Resources realResources;

        @Implementation
        protected boolean getBoolean(int id) {
            if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")) {
                return (realResources.getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                        != Configuration.UI_MODE_TYPE_TELEVISION;
            }
            return reflector(ResourcesReflector.class, realResources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }

    /** Work enqueued for a job service is run on a worker thread, as JobScheduler runs it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int schedule(JobInfo job) {
            scheduledJobs.add(job);
            return super.schedule(job);
        }

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            pendingWork.add(new Object[] {job.getService(), work.getIntent()});
            return JobScheduler.RESULT_SUCCESS;
        }
    }
}
