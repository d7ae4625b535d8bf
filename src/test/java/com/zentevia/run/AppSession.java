package com.zentevia.run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.SystemClock;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.common.VBoxAppUpdateChecker;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect.tasks.FetchGeoLocationTask;
import com.ralverio.vbox_connect_upnp.VBoxConnectUpnp;
import com.ralverio.vbox_connect_upnp.devices.DLNADevice;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.VBoxApp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the VBox device stand-in on 127.0.0.1 and the app under Robolectric as a
 * TV, reads commands from standard input (a key name, {@code text <words>}, {@code click <text>},
 * {@code wait <seconds>}) and prints what the screen shows after each one.
 * Options: {@code --port N} runs the stand-in on port N; {@code --returning} starts as a user whose
 * device was saved before; {@code --unconfigured} starts the stand-in with 0 channels (a device not
 * set up yet); {@code --setup-backup} makes the board one with setup backups and gives it one;
 * {@code --satellite} makes it a satellite board; {@code --limit N} ends the session after N seconds;
 * {@code --app-update VERSION[:force]} makes the stand-in offer that app version (forced with :force);
 * {@code --device-down N} stops the stand-in before the app starts and starts it again N seconds after;
 * {@code --address A} runs the stand-in on another loopback address (127.0.0.2: a device on the network);
 * {@code --clock yyyyMMddHHmmss} sets the stand-in's clock (it runs on from there);
 * {@code --recorded N} gives the stand-in a finished recording of N minutes ("Old Film" on Channel Two).
 * Commands {@code add-channel <name>} adds a channel on the stand-in and {@code jobs} runs the app's periodic
 * jobs as when their period has passed;
 * {@code --upnp} runs the device's UPnP media server and a renderer that the app's search finds
 * ({@link UpnpNetwork}); {@code --upnp-byebye N} does too, and the media server says bye-bye N seconds
 * after the app starts; {@code --upnp-search-fails} makes the app's UPnP search fail. Without these the
 * search goes to a port of 127.0.0.1 where nothing answers. {@code swipe left|right|up|down} on stdin
 * swipes across the screen;
 * {@code --device-update} makes the stand-in offer a newer device software;
 * {@code --product-type T} makes the board report product type T (GW-XLV: an XLV board, which offers UDP mode);
 * {@code --no-port-forwarding} makes the stand-in's router offer no port forwarding (remote access not supported);
 * {@code --phone} runs the app as a phone (no television qualifier, no leanback feature);
 * {@code --no-media} starts the stand-in without recording media; {@code --free-storage MB} leaves that
 * much of its 500 GB free; {@code --external-file TITLE} puts a file it did not record on its media;
 * {@code --crids} gives its guide programmes series CRIDs; {@code --no-guide-channel} adds Channel Six
 * without a guide;
 * {@code --offline} (with --recorded) puts that recording in Downloads/vbox, as a download on a touch
 * device saves it, and grants the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-large-land-television-xhdpi", shadows = {AndroidSystem.Binding.class,
        AndroidSystem.Jobs.class, AndroidSystem.Clock.class, AndroidSystem.Remote.class, Network.class},
        instrumentedPackages = "com.ralverio.connect.tasks.wol")
public class AppSession {


    public static void main(String[] args) {
        // the session runs in Robolectric's own class loader: options reach it as system properties
        for (int i = 0; i < args.length; i++) {
            // an option that no value follows is a switch
            boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("--");
            System.setProperty("session." + args[i].substring(2), hasValue ? args[++i] : "true");
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = new JUnitCore().run(Boolean.getBoolean("session.phone") ? Phone.class : AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The session as a phone: a normal-size screen, no television qualifier, from the app's creation. */
    @Config(qualifiers = "w360dp-h640dp-normal-port-xxhdpi")
    public static class Phone extends AppSession {
    }

    private final AndroidSystem system = new AndroidSystem();
    private DeviceStandIn device;
    private String lastToast;
    private int deviceLinesShown;
    private int downPort;
    private int addedChannels;
    private UpnpNetwork upnp;
    private int serverLinesShown;
    private int rendererLinesShown;
    private String upnpListsShown;
    private boolean dataCleared;
    private String lastSnackbar;
    private final List<String> snackbars = new ArrayList<>();

    @Test
    public void session() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("session.limit", 600) * 1000;
        device = new DeviceStandIn().start(System.getProperty("session.address", "127.0.0.1"),
                Integer.getInteger("session.port", 0));
        if (Boolean.getBoolean("session.unconfigured")) {
            device.setConfigured(false);
        }
        if (Boolean.getBoolean("session.device-update")) {
            device.setHasUpdate(true);
        }
        if (Boolean.getBoolean("session.setup-backup")) {
            device.setSetupBackupSupported(true);
            device.setHasSetupBackup(true);
        }
        if (Boolean.getBoolean("session.satellite")) {
            device.setRfTypes("DVBS2");
        }
        if (System.getProperty("session.product-type") != null) {
            device.setProductType(System.getProperty("session.product-type"));
        }
        if (Boolean.getBoolean("session.no-port-forwarding")) {
            device.setPortForwardingSupported(false);
        }
        if (System.getProperty("session.bad-signal") != null) {
            device.setBadSignalChannel(System.getProperty("session.bad-signal"));
        }
        if (Boolean.getBoolean("session.no-location")) {
            device.setLocationEmpty();
        }
        if (Boolean.getBoolean("session.no-wake-on-lan")) {
            device.setWakeOnLanSupported(false);
        }
        FetchGeoLocationTask.geoLocationUrl = device.getBaseUrl() + "/geo";
        VBoxAppUpdateChecker.appUpdateUrl = device.getBaseUrl() + DeviceStandIn.APP_UPDATE_PATH;
        String appUpdate = System.getProperty("session.app-update");
        if (appUpdate != null) {
            device.setAppUpdate(appUpdate.split(":")[0], appUpdate.endsWith(":force"));
        }
        String clock = System.getProperty("session.clock");
        if (clock != null) {
            device.setClock(clock);
        }
        int recorded = Integer.getInteger("session.recorded", 0);
        if (recorded > 0) {
            int id = device.addRecorded("ch2", "Old Film", recorded);
            if (Boolean.getBoolean("session.offline")) {
                saveOffline(id, recorded);
            }
        }
        if (Boolean.getBoolean("session.no-media")) {
            device.setMediaPresent(false);
        }
        if (Long.getLong("session.free-storage") != null) {
            device.setStorage(500_000, 500_000 - Long.getLong("session.free-storage"));
        }
        if (System.getProperty("session.external-file") != null) {
            device.addExternalFile("ch1", System.getProperty("session.external-file"), 60);
        }
        if (Boolean.getBoolean("session.crids")) {
            device.setEpisodeCrids(true);
        }
        if (Boolean.getBoolean("session.no-guide-channel")) {
            device.addChannel("ch6", "Channel Six", "TV", "Free", "6", null);
        }
        System.out.println("device stand-in at " + device.getBaseUrl());
        // a TV has the leanback feature; a phone (Phone) has none
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, !(this instanceof Phone));
        if (Boolean.getBoolean("session.returning")) {
            // a device on the local network, saved at its address; its own ports lead to the stand-in
            UpnpNetwork.routeDevicePorts(device);
            VBoxConnect.changeCurrentDevice(VBoxDevice.createForm(URI.create(device.getBaseUrl()).getHost()));
            // the app has run before: its first run has had the one true answer of isFirstTime
            VBoxApp.getSettingsManager().isFirstTime();
        }
        long byebye = Long.getLong("session.upnp-byebye", 0);
        startUpnp(byebye > 0);
        // Robolectric's MediaPlayer (the native player) opens a source only when told what it holds:
        // here a live stream of a day, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
        long down = Long.getLong("session.device-down", 0);
        if (down > 0) {
            stopDevice();
        }
        system.setAfterPump(this::noteSnackbar);
        system.launch();
        if (down > 0) {
            restartDevice(down);
        }
        if (byebye > 0) {
            serverLeaves(byebye);
        }
        system.run(2000);
        print("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (System.currentTimeMillis() < end && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            try {
                act(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            print(line);
        }
        device.stop();
        if (upnp != null) {
            upnp.stop();
        }
    }

    /** Runs the device's UPnP side and a renderer for the app's search, or points the search where it finds nothing or fails. */
    private void startUpnp(boolean byebye) throws Exception {
        if (Boolean.getBoolean("session.upnp") || byebye) {
            upnp = UpnpNetwork.start(device, false);
            System.out.println("UPnP media server \"" + UpnpNetwork.SERVER_NAME + "\" and renderer \""
                    + UpnpNetwork.RENDERER_NAME + "\" answer the app's search");
        } else if (Boolean.getBoolean("session.upnp-search-fails")) {
            UpnpNetwork.searchFails();
        } else {
            UpnpNetwork.searchNowhere();
        }
    }

    /** The UPnP media server says bye-bye and leaves after the given seconds. */
    private void serverLeaves(long seconds) {
        Thread leave = new Thread(() -> {
            try {
                Thread.sleep(seconds * 1000);
                upnp.serverLeaves();
                System.out.println("UPnP media server said bye-bye");
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        });
        leave.setDaemon(true);
        leave.start();
    }

    /** Saves the stand-in's recording where the app's downloads go, named as the app names them. */
    private void saveOffline(int id, int minutes) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "vbox");
        folder.mkdirs();
        long stop = System.currentTimeMillis();
        File file = new File(folder, "Old Film__" + (stop - minutes * 60_000L) + "__" + stop + ".mpg");
        try (InputStream in = new URL(device.getBaseUrl() + "/recordings/" + id + ".ts").openStream()) {
            Files.copy(in, file.toPath());
        }
    }

    /**
     * Stops the stand-in. A saved device first stores its wake-on-LAN support, as the app does on a
     * configured device.
     */
    private void stopDevice() {
        if (VBoxConnect.isDeviceSet()) {
            VBoxConnect.getDeviceManager().queryWakeOnLanSupport((status, support) -> {
                if (status == null) {
                    VBoxApp.getSettingsManager().saveWakeOnLanDeviceInfo(support);
                }
            });
            for (int i = 0; i < 50 && !VBoxApp.getSettingsManager().isWakeOnLanSupported(); i++) {
                system.run(100);
            }
        }
        downPort = device.getPort();
        device.stop();
    }

    /** Starts the stopped stand-in again on its port after the given seconds. */
    private void restartDevice(long seconds) {
        System.out.println("device stand-in stopped for " + seconds + " s");
        int port = downPort;
        Thread restart = new Thread(() -> {
            try {
                Thread.sleep(seconds * 1000);
                device.start(port);
                System.out.println("device stand-in back at " + device.getBaseUrl());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        });
        restart.setDaemon(true);
        restart.start();
    }

    private void act(String line) {
        String word = line.split(" ", 2)[0];
        String rest = line.length() > word.length() ? line.substring(word.length() + 1).trim() : "";
        if (word.equals("wait")) {
            system.run((long) (Double.parseDouble(rest) * 1000));
            return;
        }
        if (word.equals("add-channel")) {
            // the device receives and scans one more channel, as after a rescan
            addedChannels++;
            device.addChannel("added" + addedChannels, rest, "TV", "Free", String.valueOf(100 + addedChannels), rest + " News");
            return;
        }
        if (word.equals("jobs")) {
            system.runPeriodicJobs();
            system.run(700);
            return;
        }
        if (word.equals("swipe")) {
            swipe(rest);
        } else if (word.equals("tap")) {
            stroke(0, 0, 1);
        } else if (word.equals("link")) {
            followLink(rest);
        } else if (word.equals("text")) {
            View focus = focusedView();
            if (!(focus instanceof EditText)) {
                throw new IllegalStateException("no text field has the focus");
            }
            ((EditText) focus).append(rest);
        } else if (word.equals("click")) {
            View view = findText(rest);
            if (view == null) {
                throw new IllegalStateException("nothing shows \"" + rest + "\"");
            }
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + line.toUpperCase());
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                throw new IllegalArgumentException("unknown key " + line);
            }
            Dialog dialog = topDialog();
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
            boolean handled;
            if (dialog != null) {
                handled = dialog.dispatchKeyEvent(down);
                dialog.dispatchKeyEvent(up);
            } else {
                handled = system.foreground().dispatchKeyEvent(down);
                system.foreground().dispatchKeyEvent(up);
            }
            if (!handled) {
                moveFocus(code);
            }
        }
        system.run(700);
    }

    /** A finger moving 300 px across the middle of the screen in 100 ms. */
    private void swipe(String direction) {
        float dx = direction.equals("left") ? -300 : direction.equals("right") ? 300 : 0;
        float dy = direction.equals("up") ? -300 : direction.equals("down") ? 300 : 0;
        if (dx == 0 && dy == 0) {
            throw new IllegalArgumentException("swipe left, right, up or down");
        }
        stroke(dx, dy, 10);
    }

    /** A finger down at the middle of the screen, moved by dx, dy in steps of 10 ms, and up (a tap: 0, 0, 1). */
    private void stroke(float dx, float dy, int steps) {
        View window = system.foreground().getWindow().getDecorView();
        float x = window.getWidth() / 2f;
        float y = window.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        for (int step = 0; step <= steps; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(downTime, downTime + step * 10, action,
                    x + dx * step / steps, y + dy * step / steps, 0);
            system.foreground().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The web view on screen follows a link to the address (AndroidSystem.followLink). */
    private void followLink(String url) {
        WebView web = webView(system.foreground().getWindow().getDecorView());
        if (web == null) {
            throw new IllegalStateException("no web view shows");
        }
        AndroidSystem.followLink(web, url);
    }

    private static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A direction key that nothing handled moves the focus, as Android's view root does. */
    private void moveFocus(int code) {
        int direction;
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                break;
            default:
                return;
        }
        View focus = focusedView();
        View next = focus == null ? null : focus.focusSearch(direction);
        if (next != null) {
            next.requestFocus(direction);
        }
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View focusedView() {
        Dialog dialog = topDialog();
        if (dialog != null && dialog.getWindow().getDecorView().findFocus() != null) {
            return dialog.getWindow().getDecorView().findFocus();
        }
        Activity activity = system.foreground();
        return activity == null ? null : activity.getWindow().getDecorView().findFocus();
    }

    private View findText(String text) {
        Dialog dialog = topDialog();
        if (dialog != null) {
            View found = findText(dialog.getWindow().getDecorView(), text);
            if (found != null) {
                return found;
            }
        }
        Activity activity = system.foreground();
        return activity == null ? null : findText(activity.getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // the last child is drawn on top, where a finger lands first
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print(String after) {
        StringBuilder out = new StringBuilder("==== after: ").append(after).append('\n');
        for (String line : system.takeLog()) {
            out.append("system: ").append(line).append('\n');
        }
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (shadowOf(am).isApplicationUserDataCleared() && !dataCleared) {
            // Android would now stop the app's process
            out.append("system: app data cleared\n");
            dataCleared = true;
        }
        Activity activity = system.foreground();
        out.append("activity: ").append(activity == null ? "none" : activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            List<String> names = new ArrayList<>();
            fragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), "", names);
            out.append("  fragments: ").append(String.join(", ", names));
        }
        out.append('\n');
        if (activity != null) {
            out.append("screen:\n");
            texts(activity.getWindow().getDecorView(), out);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("dialog:\n");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        for (String snackbar : snackbars) {
            out.append("snackbar: ").append(snackbar).append('\n');
        }
        snackbars.clear();
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            out.append("toast: ").append(toast).append('\n');
            lastToast = toast;
        }
        View focus = focusedView();
        out.append("focus: ").append(describe(focus)).append('\n');
        for (String line : Network.takePackets()) {
            out.append("network: ").append(line).append('\n');
        }
        List<String> requests = device.getLog();
        int logged = requests.size();
        for (String line : requests.subList(deviceLinesShown, logged)) {
            out.append("device: ").append(line).append('\n');
        }
        deviceLinesShown = logged;
        if (upnp != null) {
            serverLinesShown = upnpLines(out, "server", upnp.server.getLog(), serverLinesShown);
            rendererLinesShown = upnpLines(out, "renderer", upnp.renderer.getLog(), rendererLinesShown);
            String lists = upnpLists();
            if (!lists.equals(upnpListsShown)) {
                out.append("upnp: ").append(lists).append('\n');
                upnpListsShown = lists;
            }
        }
        System.out.print(out);
        System.out.flush();
    }

    /** Notes each message the app shows in a snackbar, as one may be replaced before the next print. */
    private void noteSnackbar() {
        Activity activity = system.foreground();
        TextView text = activity == null ? null : activity.findViewById(com.google.android.material.R.id.snackbar_text);
        String shown = text == null || !text.isShown() ? null : text.getText().toString();
        if (shown != null && !shown.equals(lastSnackbar)) {
            snackbars.add(shown);
        }
        lastSnackbar = shown;
    }

    private static int upnpLines(StringBuilder out, String name, List<String> log, int shown) {
        int logged = log.size();
        for (String line : log.subList(shown, logged)) {
            out.append("upnp: ").append(name).append(" got ").append(line).append('\n');
        }
        return logged;
    }

    /** The servers and renderers the app's UPnP client lists. */
    private static String upnpLists() {
        VBoxConnectUpnp manager = VBoxApp.getUPnPManager();
        if (manager == null) {
            return "app has no UPnP client";
        }
        List<String> servers = new ArrayList<>();
        for (DLNADevice d : new ArrayList<>(manager.getDMSList())) {
            servers.add(d.getFriendlyName());
        }
        List<String> renderers = new ArrayList<>();
        for (DLNADevice d : new ArrayList<>(manager.getDMRList())) {
            renderers.add(d.getFriendlyName());
        }
        return "app lists servers " + servers + ", renderers " + renderers;
    }

    private static void fragments(List<Fragment> fragments, String prefix, List<String> names) {
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                names.add(prefix + fragment.getClass().getSimpleName());
                fragments(fragment.getChildFragmentManager().getFragments(),
                        prefix + fragment.getClass().getSimpleName() + "/", names);
            }
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString().trim();
            if (shown.isEmpty() && text instanceof EditText && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            if (text instanceof CompoundButton && ((CompoundButton) text).isChecked()) {
                shown = "[x] " + shown;
            }
            if (!shown.isEmpty()) {
                out.append(view.isFocused() || inFocusedItem(view) ? " > " : "   ").append(shown.replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof WebView) {
            // the page a web view shows, by its address
            out.append(view.isFocused() ? " > " : "   ").append("web: ").append(((WebView) view).getUrl()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** A text inside a focused item (a wizard step's action), not a focused list, shows as focused too. */
    private static boolean inFocusedItem(View view) {
        for (Object parent = view.getParent(); parent instanceof ViewGroup; parent = ((View) parent).getParent()) {
            if (((View) parent).isFocused()) {
                return !(parent instanceof AdapterView) && !(parent instanceof ScrollView);
            }
        }
        return false;
    }

    private static String describe(View view) {
        if (view == null) {
            return "none";
        }
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                name += " " + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
                // an id made in code
            }
        }
        if (view instanceof TextView) {
            name += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            // a focused row: the first text it shows
            StringBuilder shown = new StringBuilder();
            texts(view, shown);
            if (shown.length() > 0) {
                name += " \"" + shown.toString().split("\n")[0].trim() + "\"";
            }
        }
        return name;
    }
}
