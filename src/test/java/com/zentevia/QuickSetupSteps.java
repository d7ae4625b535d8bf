package com.zentevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect_quick_setup.ChannelScanFragment;
import com.ralverio.connect_quick_setup.DeviceNameFragment;
import com.ralverio.connect_quick_setup.VBoxQuickSetupActivity;
import com.ralverio.connect_quick_setup.location.LocationFragment;
import com.ralverio.connect_quick_setup.tuner.TunerSetupFragment;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.run.AndroidSystem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a user does in the quick setup wizard, for its tests: the route in, clicks, and the clock of a scan. */
final class QuickSetupSteps {

    private final AndroidSystem system;
    private final DeviceStandIn device;
    private Activity started;

    QuickSetupSteps(AndroidSystem system, DeviceStandIn device) {
        this.system = system;
        this.device = device;
    }

    /** A TV whose saved device is not configured: Yes on the not-configured dialog, until the wizard shows its first step. */
    void open() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // saved as the start command saves it: with the device's streaming port
        VBoxDevice saved = VBoxDevice.createForm(device.getBaseUrl().replace("http://", ""));
        VBoxConnect.changeCurrentDevice(VBoxDevice.updateDeviceStreamingPort(saved, String.valueOf(device.getPort())));
        system.launch();
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            system.run(100);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        for (int i = 0; i < 50 && !(system.foreground() instanceof VBoxQuickSetupActivity); i++) {
            system.run(100);
        }
        system.run(500);
    }

    /** The wizard activity a test started itself, with the intent MainActivity would give it. */
    void use(Activity activity) {
        started = activity;
    }

    private Activity window() {
        return started != null ? started : system.foreground();
    }

    /** Opens the wizard and continues through name, location and tuner into the scan. */
    void openToScan() {
        open();
        await(DeviceNameFragment.class);
        click("Continue");
        await(LocationFragment.class);
        click("Continue");
        await(TunerSetupFragment.class);
        click("Continue");
        await(ChannelScanFragment.class);
    }

    void await(Class<?> stepClass) {
        for (int i = 0; i < 50 && !stepClass.isInstance(step()); i++) {
            system.run(100);
        }
        if (!stepClass.isInstance(step())) {
            throw new AssertionError("step " + step() + " instead of " + stepClass.getSimpleName());
        }
    }

    GuidedStepSupportFragment step() {
        Activity activity = window();
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                ((FragmentActivity) activity).getSupportFragmentManager());
    }

    String title() {
        return step().getGuidanceStylist().getTitleView().getText().toString();
    }

    List<String> actionTitles() {
        return titles(step().getActions());
    }

    List<String> buttonTitles() {
        return titles(step().getButtonActions());
    }

    private static List<String> titles(List<GuidedAction> actions) {
        List<String> titles = new ArrayList<>();
        for (GuidedAction action : actions) {
            titles.add(action.getTitle().toString());
        }
        return titles;
    }

    /** Clicks the shown view with that text, in the top dialog first, as a touch or the remote's OK would. */
    void click(String text) {
        Dialog dialog = topDialog();
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            view = find(window().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        system.run(500);
    }

    /** Types into the field being edited (a step's action in edit mode, or a dialog's field) and ends the edit with ENTER. */
    void type(String text) {
        Dialog dialog = topDialog();
        View field = dialog != null ? findEditText(dialog.getWindow().getDecorView()) : window().getWindow().getDecorView().findFocus();
        if (!(field instanceof EditText)) {
            throw new AssertionError("no field to type into: " + field);
        }
        ((EditText) field).setText(text);
        if (dialog == null) {
            window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        system.run(500);
    }

    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) {
            texts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    boolean logged(String request) {
        return device.getLog().toString().contains(request);
    }

    /**
     * Lets the given seconds pass on the app's clock in steps of up to 5 s, with 200 ms of real time
     * in each step for the device calls (the scan polls every 15 s).
     */
    void skipAhead(int seconds) {
        for (int passed = 0; passed < seconds; passed += 5) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(5, seconds - passed) * 1000L - 200));
            system.run(200);
        }
    }

    /** Skips ahead until the condition holds, at most the given seconds. */
    void skipUntil(BooleanSupplier condition, int seconds) {
        for (int passed = 0; passed < seconds && !condition.getAsBoolean(); passed += 5) {
            skipAhead(5);
        }
    }

    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
