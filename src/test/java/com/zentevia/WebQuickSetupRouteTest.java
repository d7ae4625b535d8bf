package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDevice;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.quicksetup.QuickSetupFragment;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

/**
 * A device that is not a TV (no television mode, no leanback feature) whose VBox has no channels
 * yet: the app offers the web quick setup, shows the device's start page, and when the page goes to
 * the finish URL it ends the web setup and checks the device again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class, AndroidSystem.Clock.class})
public class WebQuickSetupRouteTest {

    private static final String CHANNEL_COUNT_QUERY = "Method=QueryXmltvNumOfChannels";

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

        // the user follows the start page's finish link: WebView asks the client before it loads the
        // page (ShadowWebView loads none, so the device keeps its 0 channels)
        int checks = count(CHANNEL_COUNT_QUERY);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String finishUrl = activity.getString(R.string.quicksetup_finish_url, device.getBaseUrl());
        assertFalse(client.shouldOverrideUrlLoading(webView, linkTo(finishUrl)));
        for (int i = 0; i < 50 && count(CHANNEL_COUNT_QUERY) == checks; i++) {
            system.run(100);
        }
        system.run(300);

        assertNull(activity.getSupportFragmentManager().findFragmentByTag(QuickSetupFragment.class.getSimpleName()));
        assertEquals(checks + 1, count(CHANNEL_COUNT_QUERY));
    }

    /** The request a WebView hands its client when the user follows a link to the address. */
    static WebResourceRequest linkTo(String url) {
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
