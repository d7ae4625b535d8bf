package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect_quick_setup.VBoxQuickSetupActivity;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A TV whose device has no channels yet: the not-configured dialog starts the quick setup activity,
 * and a quick setup left without a result checks the device again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class QuickSetupTvRouteTest {

    // Substring matched against each logged request line; each line that contains it counts as one
    // channel count check by the app.
    private static final String CHANNEL_COUNT_QUERY = "Method=QueryXmltvNumOfChannels";

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();

    @After
    public void stop() {
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void notConfiguredDialogStartsQuickSetupAndCancelChecksTheDeviceAgain() throws Exception {
        device.start(0);
        device.setConfigured(false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        VBoxConnect.changeCurrentDevice(VBoxDevice.createForm(device.getBaseUrl().replace("http://", "")));
        system.launch();
        // Polls at most 50 passes, each a system.run(100), and stops as soon as any dialog has
        // been shown.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            system.run(100);
        }

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        // Same bounded polling, this time until the quick setup activity is in the foreground
        // after the confirm click.
        for (int i = 0; i < 50 && !(system.foreground() instanceof VBoxQuickSetupActivity); i++) {
            system.run(100);
        }
        Activity quickSetup = system.foreground();
        assertTrue(quickSetup instanceof VBoxQuickSetupActivity);

        // The count is taken before finish so that the later assertion checks + 1 demands exactly
        // one new query caused by leaving quick setup, for example 3 before and 4 after.
        int checks = count(CHANNEL_COUNT_QUERY);
        quickSetup.finish();
        // Waits until the count moves off its earlier value; the extra run(300) below then gives a
        // possible second query time to show up, so the exact-count assertion would catch it.
        for (int i = 0; i < 50 && count(CHANNEL_COUNT_QUERY) == checks; i++) {
            system.run(100);
        }
        system.run(300);

        assertTrue(system.foreground() instanceof MainActivity);
        assertEquals(checks + 1, count(CHANNEL_COUNT_QUERY));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The expected message is read from the finished quick setup activity's resources and must
        // equal the text in the dialog's message view.
        assertEquals(quickSetup.getString(R.string.dialog_msg_not_configured_run_quick_setup),
                ((TextView) dialog.findViewById(R.id.dialog_txt_message)).getText().toString());
    }

    private int count(String request) {
        int n = 0;
        for (String line : device.getLog()) {
            if (line.contains(request)) {
                n++;
            }
        }
        return n;
    }
}
