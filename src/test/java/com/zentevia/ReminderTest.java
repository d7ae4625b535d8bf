package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.fragments.ReminderDialog;
import com.zentevia.managers.DBManager;
import com.zentevia.managers.NetworkManager;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Programme reminders set in the live program menu: when the programme is due by the device's time,
 * the reminder dialog in the app, or the reminder window when the app is closed, and Watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class ReminderTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    // Set by remindOfCartoonsOnCityTwo, and replaced in the second test by the MainActivity that
    // Watch opens.
    private MainActivity activity;

    @After
    public void stopDevice() {
        if (system.foreground() != null) {
            system.foreground().finish();
        }
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void dueReminderShowsTheDialogAndWatchSwitchesToItsChannel() throws Exception {
        remindOfCartoonsOnCityTwo();

        // The periodic sync's broadcast makes the app read the device's time, as its minute tick
        // does. At 19:57 Cartoons at 20:00 is not within the two minutes yet.
        device.setClock("20261216195700");
        VBoxApp.broadcastMessage("vbox.RECEIVER_SYNC_WITH_DEVICE", null);
        system.run(1000);
        // At 19:57 no dialog appears and the reminder stays stored, so the count is still 1.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ReminderDialog.TAG));
        assertEquals(1, reminderCount());

        // 19:58 is two minutes before the 20:00 start, the first tick at which the reminder falls
        // due.
        device.setClock("20261216195800");
        VBoxApp.broadcastMessage("vbox.RECEIVER_SYNC_WITH_DEVICE", null);
        DialogFragment dialog = null;
        // The fragment is looked up again after each run pass, up to 50 passes, because it does
        // not exist yet when the broadcast is sent.
        for (int i = 0; i < 50 && dialog == null; i++) {
            system.run(100);
            dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ReminderDialog.TAG);
        }
        View window = dialog.getDialog().getWindow().getDecorView();
        assertEquals("Cartoons", text(window, R.id.dialog_reminder_program_title_text));
        assertEquals("City Two", text(window, R.id.dialog_reminder_channel_name_text));
        // Showing the reminder removes it from the database, taking the count from 1 to 0.
        assertEquals(0, reminderCount());

        // The log is cleared so the stream check below sees only the requests that Watch causes.
        device.getLog().clear();
        window.findViewById(R.id.dialog_reminder_btn_watch).performClick();
        for (int i = 0; i < 50 && !device.getLog().contains("GET /stream?ChannelID=ch2"); i++) {
            system.run(100);
        }
        assertTrue(device.getLog().contains("GET /stream?ChannelID=ch2"));
    }

    @Test
    public void withTheAppClosedTheReminderWindowOpensLiveTvOnItsChannel() throws Exception {
        remindOfCartoonsOnCityTwo();
        // The activity is finished first, so that VBoxApp reports the app as not in the
        // foreground.
        activity.finish();
        system.run(500);
        assertFalse(VBoxApp.isInForeground);

        // the sync service still runs and hears the device's time
        device.setClock("20261216195800");
        NetworkManager.getInstance().syncWithDevice();
        // With no activity open, the reminder is expected as ReminderActivity in the foreground,
        // not as a fragment dialog.
        for (int i = 0; i < 50 && !(system.foreground() instanceof ReminderActivity); i++) {
            system.run(100);
        }
        Activity reminder = system.foreground();
        assertTrue(reminder instanceof ReminderActivity);
        View window = reminder.getWindow().getDecorView();
        assertEquals("Cartoons", text(window, R.id.dialog_reminder_program_title_text));
        assertEquals(0, reminderCount());

        device.getLog().clear();
        window.findViewById(R.id.dialog_reminder_btn_watch).performClick();
        system.run(300);
        // a device on another port than 80 is an external one: the app asks for it on every start
        assertTrue(system.foreground() instanceof MainActivity);
        activity = (MainActivity) system.foreground();
        ((EditText) activity.findViewById(R.id.edit_manual_address)).setText(device.getBaseUrl().substring("http://".length()));
        activity.findViewById(R.id.button_manual_connect).performClick();
        for (int i = 0; i < 100 && !device.getLog().contains("GET /stream?ChannelID=ch2"); i++) {
            system.run(100);
        }
        assertTrue(device.getLog().contains("GET /stream?ChannelID=ch2"));
        // ch2 must be streamed and ch1 never requested, so live TV opens straight on the
        // reminder's channel.
        assertFalse(device.getLog().contains("GET /stream?ChannelID=ch1"));
    }

    /**
     * Live TV at 19:56 on Channel One; INFO, UP to City Two, RIGHT to its next programme (Cartoons at
     * 20:00), select, Remind.
     */
    private void remindOfCartoonsOnCityTwo() throws Exception {
        device.setClock("20261216195600");
        device.start(0);
        // The app's database is a singleton that outlives a test: an earlier test leaves its guide in it.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).removeAllXmlTvRowsFromCurrentDB();
        activity = DeviceSelection.connectToLiveTv(system, device);
        // Waits up to 100 passes for ch2's programmes; the extra run(2000) afterwards lets the
        // screen settle before the keys are sent.
        for (int i = 0; i < 100 && guideMissing(); i++) {
            system.run(100);
        }
        system.run(2000);
        key(KeyEvent.KEYCODE_INFO);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        activity.findViewById(R.id.btn_nav_select).performClick();
        system.run(300);
        // Confirms the navigation landed on Cartoons before Remind is pressed.
        assertEquals("Cartoons", text(activity.getWindow().getDecorView(), R.id.program_menu_title));
        activity.findViewById(R.id.program_menu_btn_remind).performClick();
        system.run(300);
        assertEquals(1, reminderCount());
    }

    private static boolean guideMissing() {
        try {
            // A null program manager, an empty list for ch2 and a NoProgramsAvailableException all
            // count as no guide yet.
            return VBoxApp.getProgramManager() == null || VBoxApp.getProgramManager().getChannelProgramsAsList("ch2").isEmpty();
        } catch (NoProgramsAvailableException e) {
            return true;
        }
    }

    private void key(int code) {
        // Both down and up are sent so that a handler acting on either event fires, followed by a
        // 300 run for the view to react.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        system.run(300);
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static int reminderCount() {
        // try-with-resources closes the cursor; a NoProgramsAvailableException counts as zero
        // reminders.
        try (Cursor reminders = VBoxApp.getDBManager().getProgramReminders()) {
            return reminders.getCount();
        } catch (NoProgramsAvailableException e) {
            return 0;
        }
    }
}
