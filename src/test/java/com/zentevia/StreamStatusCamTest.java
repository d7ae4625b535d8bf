/*
 * Runs the app against a DeviceStandIn under Robolectric, then checks what live TV shows after a
 * zap. Each test first calls connect(), which starts the device and connects live TV; it then
 * sends remote key presses and advances AndroidSystem and the main looper until the expected view
 * appears. One test marks ch2 as having a bad signal and zaps up, expecting a StreamingError
 * fragment reading "Bad signal". The other types 3, expecting "Sports Live" and a dialog with the
 * CAM message. stopDevice ends the activity, the process and the device after every test.
 */
package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.StreamingError;
import com.zentevia.managers.ChannelManager;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * After a zap: the device's streaming status (bad signal) and the CAM messages of an encrypted channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class StreamStatusCamTest {

    // JUnit builds a new test instance for each method, so each test gets a fresh device and
    // AndroidSystem.
    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    // Set only by connect(), so each test must call connect() before it dispatches keys.
    private MainActivity activity;

    @After
    public void stopDevice() {
        // the app's receivers outlive a test unless its activity is destroyed
        system.foreground().finish();
        // Lets the finish run its pending work before the process is ended and the device stopped.
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void badSignalShowsTheStreamingError() throws Exception {
        // Set before connect() so that the device already holds the bad-signal state when the zap
        // reaches ch2.
        device.setBadSignalChannel("ch2");
        connect();

        // A full press, down then up, of channel up; the assertions expect this zap to land on
        // ch2.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_UP));
        system.run(100);
        // the status check 5 s after the zap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Polls at most 30 times, 100 ms each, until the error fragment is added. If it never
        // appears, the asserts below fail.
        for (int i = 0; i < 30 && activity.getSupportFragmentManager().findFragmentByTag(StreamingError.TAG) == null; i++) {
            system.run(100);
        }

        // Passing the log as the message shows every request the device received when the status
        // query is missing.
        assertTrue(device.getLog().toString(), device.getLog().toString().contains("Method=QueryChannelStreamingStatus&ChannelID=ch2"));
        StreamingError error = (StreamingError) activity.getSupportFragmentManager().findFragmentByTag(StreamingError.TAG);
        assertNotNull(error);
        assertEquals("Bad signal", ((TextView) error.getView().findViewById(R.id.StreamingErrorDessc)).getText().toString());
    }

    @Test
    public void encryptedChannelShowsTheCamMessage() throws Exception {
        connect();

        // Digit 3 starts a number entry, and the idle below waits out the entry time so the zap to
        // ch3 happens.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3));
        system.run(100);
        // the key pad's entry time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog dialog = null;
        // Polls at most 60 times. A dialog counts only while it is showing and holds an
        // mmi_message view, so any other dialog is passed over and polling goes on.
        for (int i = 0; i < 60 && dialog == null; i++) {
            system.run(100);
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && (!dialog.isShowing() || dialog.findViewById(R.id.mmi_message) == null)) {
                dialog = null;
            }
        }

        assertEquals("Sports Live", ChannelManager.getInstance().getCurrentChannel().getDisplayName());
        // The CAM message request must name ch3, the channel just entered.
        assertTrue(device.getLog().toString().contains("Method=GetCiMmiEvent&ClientID=122&ChannelID=ch3"));
        assertNotNull(dialog);
        assertEquals("This service is scrambled\nInsert a valid smart card\n",
                ((TextView) dialog.findViewById(R.id.mmi_message)).getText().toString());
    }

    /** The first start: the stand-in's address typed in, until live TV plays the first channel. */
    private void connect() throws Exception {
        device.start(0);
        activity = DeviceSelection.connectToLiveTv(system, device);
    }
}
