package com.zentevia.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.common.VBoxAppUpdateChecker;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect.tasks.FetchGeoLocationTask;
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
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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
 * {@code --device-down N} stops the stand-in before the app starts and starts it again N seconds after.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-large-land-television-xhdpi", shadows = {AndroidSystem.Binding.class,
        AndroidSystem.Jobs.class, AndroidSystem.Clock.class, AndroidSystem.Remote.class, Network.class},
        instrumentedPackages = "com.ralverio.connect.tasks.wol")
public class AppSession {


    public static void main(String[] args) {
        // the session runs in Robolectric's own class loader: options reach it as system properties
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--returning")) {
                System.setProperty("session.returning", "true");
            } else if (args[i].equals("--unconfigured")) {
                System.setProperty("session.unconfigured", "true");
            } else if (args[i].equals("--setup-backup")) {
                System.setProperty("session.setup-backup", "true");
            } else if (args[i].equals("--satellite")) {
                System.setProperty("session.satellite", "true");
            } else if (args[i].equals("--port") || args[i].equals("--limit") || args[i].equals("--app-update")
                    || args[i].equals("--device-down")) {
                System.setProperty("session." + args[i].substring(2), args[++i]);
            }
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = new JUnitCore().run(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final AndroidSystem system = new AndroidSystem();
    private DeviceStandIn device;
    private String lastToast;
    private int deviceLinesShown;
    private int downPort;

    @Test
    public void session() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("session.limit", 600) * 1000;
        device = new DeviceStandIn().start(Integer.getInteger("session.port", 0));
        if (Boolean.getBoolean("session.unconfigured")) {
            device.setConfigured(false);
        }
        if (Boolean.getBoolean("session.setup-backup")) {
            device.setSetupBackupSupported(true);
            device.setHasSetupBackup(true);
        }
        if (Boolean.getBoolean("session.satellite")) {
            device.setRfTypes("DVBS2");
        }
        FetchGeoLocationTask.geoLocationUrl = device.getBaseUrl() + "/geo";
        VBoxAppUpdateChecker.appUpdateUrl = device.getBaseUrl() + DeviceStandIn.APP_UPDATE_PATH;
        String appUpdate = System.getProperty("session.app-update");
        if (appUpdate != null) {
            device.setAppUpdate(appUpdate.split(":")[0], appUpdate.endsWith(":force"));
        }
        System.out.println("device stand-in at " + device.getBaseUrl());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        if (Boolean.getBoolean("session.returning")) {
            VBoxDevice saved = VBoxDevice.createForm(device.getBaseUrl().replace("http://", ""));
            // saved as the app's device test saves it: with the device's streaming port
            VBoxConnect.changeCurrentDevice(VBoxDevice.updateDeviceStreamingPort(saved, String.valueOf(device.getPort())));
        }
        long down = Long.getLong("session.device-down", 0);
        if (down > 0) {
            stopDevice();
        }
        system.launch();
        if (down > 0) {
            restartDevice(down);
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
        if (word.equals("text")) {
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
            for (int i = 0; i < group.getChildCount(); i++) {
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
        System.out.print(out);
        System.out.flush();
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
            if (!shown.isEmpty()) {
                out.append(view.isFocused() || inFocusedItem(view) ? " > " : "   ").append(shown.replace('\n', ' ')).append('\n');
            }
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
        }
        return name;
    }
}
