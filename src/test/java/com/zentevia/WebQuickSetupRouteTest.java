package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDevice;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.LiveTV;
import com.zentevia.fragments.quicksetup.QuickSetupFragment;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * A device that is not a TV (no television mode, no leanback feature) whose VBox has no channels
 * yet: the app offers the web quick setup, shows the device's start page, and when the page goes to
 * the finish URL it ends the web setup, checks the device again and starts live TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class, AndroidSystem.Clock.class})
public class WebQuickSetupRouteTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();

    @After
    public void stop() {
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void webQuickSetupShowsTheStartPageAndEndsOnTheFinishUrl() throws Exception {
        device.start(0);
        device.setConfigured(false);
        VBoxConnect.changeCurrentDevice(VBoxDevice.createForm(device.getBaseUrl().replace("http://", "")));
        MainActivity activity = (MainActivity) system.launch();
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            system.run(100);
        }

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        system.run(300);
        QuickSetupFragment quickSetup = (QuickSetupFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_main);
        WebView webView = (WebView) quickSetup.getView();
        assertEquals(activity.getString(R.string.quicksetup_start_url, device.getBaseUrl()),
                shadowOf(webView).getLastLoadedUrl());

        // the user follows the start page's finish link
        AndroidSystem.followLink(webView, activity.getString(R.string.quicksetup_finish_url, device.getBaseUrl()));
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag(LiveTV.TAG) == null; i++) {
            system.run(100);
        }

        // the device, set up by its finish page, is checked again and live TV starts
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(QuickSetupFragment.class.getSimpleName()));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LiveTV.TAG));
    }
}
