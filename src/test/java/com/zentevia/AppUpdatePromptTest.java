/*
 * Starts a DeviceStandIn for each test and points VBoxAppUpdateChecker at its update path. It
 * clears VBoxUpdate's static result by reflection so each test checks for updates afresh, and
 * marks the platform as Leanback. The first test launches with a required version and expects the
 * blocking dialog with no QueryBoardInfo request. The second starts through device selection,
 * ticks "don't show again" and declines. It then expects the version to be stored and live TV to
 * request channel ch1's stream. waitForDialog runs the system until a message dialog shows.
 */
package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.VBoxUpdate;
import com.ralverio.connect.common.VBoxAppUpdateChecker;
import com.ralverio.connect.model.VBoxDevice;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.enums.SettingsEnum;
import com.zentevia.run.AndroidSystem;
import com.zentevia.utils.SharedPrefrencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The app update prompts: a required update stops the first start before init; a recommended update
 * found after init offers "don't show again" for that version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class AppUpdatePromptTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();

    @Before
    public void startDevice() throws Exception {
        device.start(0);
        // The URL is static, so it is set again from each test's device base URL once that device
        // has started.
        VBoxAppUpdateChecker.appUpdateUrl = device.getBaseUrl() + DeviceStandIn.APP_UPDATE_PATH;
        // a new process: no update result kept from an earlier start
        Field result = VBoxUpdate.class.getDeclaredField("updateResult");
        result.setAccessible(true);
        // The field is static, so null is passed as the target, and setting it to null leaves no
        // update result kept.
        result.set(null, null);
        // With Leanback enabled on the shadow package manager, the app sees a TV device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
    }

    @After
    public void stopDevice() {
        // the app's receivers outlive a test unless its activity is destroyed
        system.foreground().finish();
        system.run(100);
        device.stop();
    }

    @Test
    public void requiredUpdateIsAskedBeforeInit() {
        device.setAppUpdate("2.0.0", true);
        // createForm takes host and port only, so the scheme is stripped from the base URL.
        VBoxConnect.changeCurrentDevice(VBoxDevice.createForm(device.getBaseUrl().replace("http://", "")));

        system.launch();
        Dialog dialog = waitForDialog();
        // One more second of running lets any request made after the dialog reach the log before
        // the QueryBoardInfo check.
        system.run(1000);

        assertEquals("App version 2.0.0 is required to continue. Update now.",
                ((TextView) dialog.findViewById(R.id.dialog_txt_message)).getText().toString());
        assertFalse(device.getLog().toString().contains("QueryBoardInfo"));
    }

    @Test
    public void recommendedUpdateAfterInitCanBeHiddenForThatVersion() {
        device.setAppUpdate("1.1.0", false);
        VBoxConnect.changeCurrentDevice(VBoxDevice.createForm(device.getBaseUrl().replace("http://", "")));
        // Marks the first run as done, so startup takes the path of a later start.
        SharedPrefrencesHelper.putBoolean(SettingsEnum.APP_FIRST_TIME_RUN.name, false);

        // a later start with a device on another port than 80 opens device selection
        Activity activity = DeviceSelection.connect(system, device.getBaseUrl().substring("http://".length()));
        Dialog dialog = waitForDialog();
        // A cgi-bin request in the log shows the app had already called the device's control
        // interface when the prompt appeared.
        assertTrue(device.getLog().toString().contains("cgi-bin"));
        dialog.findViewById(R.id.dialog_checkbox_no_show).performClick();
        dialog.findViewById(R.id.dialog_btn_decline).performClick();
        // startup goes on to live TV
        for (int i = 0; i < 100 && !device.getLog().toString().contains("/stream?ChannelID=ch1"); i++) {
            system.run(100);
        }

        // The declined version is kept under KEY_DO_NOT_SHOW_UPDATE_VERSION.
        assertEquals("1.1.0", SharedPrefrencesHelper.getString("KEY_DO_NOT_SHOW_UPDATE_VERSION"));
        assertTrue(device.getLog().toString().contains("/stream?ChannelID=ch1"));
    }

    // Runs up to 100 rounds of 100 ms. A dialog counts only when it is showing and has the message
    // view, so other dialogs are passed over, and an AssertionError follows after about ten
    // seconds.
    private Dialog waitForDialog() {
        for (int i = 0; i < 100; i++) {
            system.run(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_txt_message) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog");
    }
}
