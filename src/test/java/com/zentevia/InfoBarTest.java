package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.fragments.Synopsis;
import com.zentevia.managers.DBManager;
import com.zentevia.managers.NetworkManager;
import com.zentevia.run.AndroidSystem;
import com.zentevia.services.VBoxSyncService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The info bar on live TV: the current and next programme of the channel from the guide the app
 * synced from the device, and it closes by itself after the display timeout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class InfoBarTest {

    private final DeviceStandIn device = new DeviceStandIn();

    @After
    public void stopDevice() {
        device.stop();
    }

    @Test
    public void upShowsCurrentAndNextProgrammeThenClosesAfterTheTimeout() throws Exception {
        device.start(0);
        // Channel One runs "Evening Film" 18:30-20:00, then "Morning News" 20:00-21:00.
        device.setClock("20261216191000");
        // The app's database is a singleton that outlives a test: an earlier start test leaves its guide in it.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).removeAllXmlTvRowsFromCurrentDB();
        // So is the sync service the app bound: its clock still ticks for an earlier test's app.
        VBoxSyncService sync = NetworkManager.getInstance().mVBoxSync;
        if (sync != null && sync.mTimeThread != null) {
            sync.mTimeThread.stopTimeUpdates();
        }
        NetworkManager.getInstance().mVBoxSync = null;
        AndroidSystem system = new AndroidSystem();
        MainActivity activity = DeviceSelection.connectToLiveTv(system, device);
        // The app may sync the guide more than once on its first start: wait until it has rested 3 s.
        for (int settled = 0, syncs = -1, i = 0; settled < 30 && i < 200; i++) {
            system.run(100);
            int now = device.getLog().toString().split("Method=GetXmltvSection", -1).length;
            settled = !hasGuide() || now != syncs ? 0 : settled + 1;
            syncs = now;
        }

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        system.run(500);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_synopsis) instanceof Synopsis);
        assertEquals("Evening Film", text(activity, R.id.synopsis_program_name));
        assertEquals("18:30", text(activity, R.id.synopsis_txt_current_start_time));
        assertEquals("Morning News", text(activity, R.id.synopsis_txt_next_program_name));
        assertEquals("21:00", text(activity, R.id.synopsis_txt_next_program_end));

        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(VBoxApp.getSettingsManager().getTimeoutInMillis() + 1000));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frame_synopsis));
    }

    private static boolean hasGuide() {
        try {
            return !VBoxApp.getProgramManager().getChannelProgramsAsList("ch1").isEmpty();
        } catch (NoProgramsAvailableException e) {
            return false;
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
