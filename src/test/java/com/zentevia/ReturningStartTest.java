package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.LiveTV;
import com.zentevia.managers.ChannelManager;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A second start with the same device and channel database: straight to live TV on the last
 * channel, without setting up the channels again. The device is typed in at the standard port 80
 * (a device at another port is external and shows device selection on every start); its requests
 * reach the stand-in through the stand-in's address given as HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class ReturningStartTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();

    @After
    public void stopDevice() {
        // the app's broadcasts outlive a test: a later test must not reach this test's activities
        for (Activity activity; (activity = system.foreground()) != null; system.run(100)) {
            activity.finish();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        device.stop();
    }

    @Test
    public void secondStartShowsLiveTvOnTheLastChannel() throws Exception {
        device.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(device.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        MainActivity first = DeviceSelection.connect(system, "127.0.0.1");
        waitFor("/stream?ChannelID=ch1");
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_UP));
        system.run(1000);
        String lastChannel = ChannelManager.getInstance().getCurrentChannel().getDisplayName();
        assertNotEquals("Channel One", lastChannel);
        first.finish();
        system.run(300);

        device.getLog().clear();
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        MainActivity second = (MainActivity) system.launch();
        waitFor("/stream?ChannelID=");

        assertTrue(second.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof LiveTV);
        assertEquals(lastChannel, ChannelManager.getInstance().getCurrentChannel().getDisplayName());
        assertFalse(device.getLog().toString().contains("GetXmltvSection"));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(dialogsBefore, dialogs.size())) {
            assertFalse(dialog instanceof ProgressDialog);
        }
    }

    private void waitFor(String request) {
        for (int i = 0; i < 100 && !device.getLog().toString().contains(request); i++) {
            system.run(100);
        }
        assertTrue(device.getLog().toString().contains(request));
    }
}
