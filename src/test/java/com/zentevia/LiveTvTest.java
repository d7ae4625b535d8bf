package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Live TV on the device stand-in's five channels (index 5 is a radio channel with LCN 20): zapping,
 * the number keys, the channel drawer, the exit dialog and the dialog for an empty channel list.
 * Robolectric's players decode nothing, so the stream requests the stand-in logs show what plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class LiveTvTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    private MainActivity activity;

    /** Connects to the stand-in by its address and waits for live TV to request the first stream. */
    @Before
    public void startOnFirstChannel() throws Exception {
        device.start(0);
        // Reporting the leanback feature makes the app see an Android TV device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        activity = DeviceSelection.connect(system, device.getBaseUrl().substring("http://".length()));
        // Polls at most 150 times 100 ms, that is 15 s of simulated time, and stops as soon as any
        // stream has been requested.
        for (int i = 0; i < 150 && streams().isEmpty(); i++) {
            system.run(100);
        }
        // Exactly one request, for ch1, so each test below can compare the whole list, starting
        // from ch1.
        assertEquals(Arrays.asList("ch1"), streams());
    }

    /** Exits the app as the user would, so its process-wide player is released for the next test. */
    @After
    public void exit() {
        activity.finish();
        system.run(100);
        device.stop();
    }

    @Test
    public void channelKeysZapRoundTheListAndRequestEachStream() {
        // From the first channel, CHANNEL_DOWN wraps round to the last one, ch5, and CHANNEL_UP
        // then wraps back to ch1, which gives ch1, ch5, ch1.
        press(KeyEvent.KEYCODE_CHANNEL_DOWN);
        press(KeyEvent.KEYCODE_CHANNEL_UP);

        assertEquals(Arrays.asList("ch1", "ch5", "ch1"), streams());
    }

    @Test
    public void threeDigitsJumpToTheChannelAtThatIndex() {
        // The three digits 0, 0, 5 together pick the channel at index 5.
        press(KeyEvent.KEYCODE_0);
        press(KeyEvent.KEYCODE_0);
        press(KeyEvent.KEYCODE_5);

        assertEquals(Arrays.asList("ch1", "ch5"), streams());
    }

    @Test
    public void rightKeyOpensTheChannelDrawer() {
        press(KeyEvent.KEYCODE_DPAD_RIGHT);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void backAsksBeforeExitingAndYesFinishes() {
        press(KeyEvent.KEYCODE_BACK);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Exit the app?"));
        // The dialog only asks: the activity must not be finishing before the confirm button is
        // pressed.
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void liveTvWithNoChannelsSaysSo() {
        // Without the XMLTV rows in the database, the restarted live TV finds no channels; 700 ms
        // gives its dialog time to show.
        VBoxApp.getDBManager().removeAllXmlTvRowsFromCurrentDB();
        activity.restartLiveTv();
        system.run(700);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("No channels"));
    }

    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        system.run(700);
    }

    /** The channels whose streams the app requested, in order. */
    private List<String> streams() {
        // Keeps the rest of each log line after "/stream?ChannelID=", so a line with
        // "/stream?ChannelID=ch1" gives "ch1"; repeats are kept, in log order.
        List<String> channels = new ArrayList<>();
        for (String line : device.getLog()) {
            int at = line.indexOf("/stream?ChannelID=");
            if (at >= 0) {
                channels.add(line.substring(at + "/stream?ChannelID=".length()));
            }
        }
        return channels;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons are TextViews too, so their labels are collected along with the plain texts.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Depth first: each child's texts follow in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
