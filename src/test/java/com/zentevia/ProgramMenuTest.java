package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.enums.Programs;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.fragments.menus.ProgramMenu;
import com.zentevia.managers.DBManager;
import com.zentevia.managers.NetworkManager;
import com.zentevia.objects.Program;
import com.zentevia.run.AndroidSystem;
import com.zentevia.services.VBoxSyncService;
import com.zentevia.utils.SharedPrefrencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The program menu on live TV (INFO): record through the device, reminders in the guide database and
 * the transcoding profile of the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class ProgramMenuTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private AndroidSystem system;
    private MainActivity activity;

    @After
    public void stopDevice() {
        // The app's broadcasts outlive a test: a later test must not reach this test's activities.
        for (Activity open; system != null && (open = system.foreground()) != null; system.run(100)) {
            open.finish();
        }
        device.stop();
    }

    @Test
    public void remindSetsAndClearsTheReminderInTheGuide() throws Exception {
        device.start(0);
        startOnLiveTv("127.0.0.1");

        openMenu();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        select();
        View remind = activity.findViewById(R.id.program_menu_btn_remind);
        remind.performClick();
        system.run(300);

        assertEquals(1, reminderCount());
        assertEquals(1, scheduledInGuide(Programs.PROGRAM_REMINDER.id));
        assertEquals("Cancel reminder", text(R.id.program_menu_text_remind));

        remind.performClick();
        system.run(300);

        assertEquals(0, reminderCount());
        assertEquals(0, scheduledInGuide(Programs.PROGRAM_REMINDER.id));
    }

    @Test
    public void aDeviceOnTheNetworkStreamsWithTheChosenProfile() throws Exception {
        // Only 127.0.0.1 is the device the app runs on; 127.0.0.2 is a device on the network.
        device.start("127.0.0.2", 0);
        startOnLiveTv("127.0.0.2");

        openMenuOptions();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_program_menu_transcoding).getVisibility());
        activity.findViewById(R.id.program_menu_btn_transcoding).performClick();
        system.run(100);
        ListView profiles = activity.findViewById(R.id.program_options_list);
        for (int i = 0; i < 50 && profiles.getCount() < 3; i++) {
            system.run(100);
        }
        int medium = profiles.getCount() - 1;
        while (medium > 0 && !"Medium".equals(profiles.getAdapter().getItem(medium))) {
            medium--;
        }
        profiles.performItemClick(null, medium, medium);
        activity.findViewById(R.id.program_options_btn_set).performClick();
        for (int i = 0; i < 50 && !device.getLog().contains("GET /stream?ChannelID=ch1&Profile=Medium"); i++) {
            system.run(100);
        }

        assertEquals("Medium", SharedPrefrencesHelper.getString("KEY_TRANSCODING_FOR_CHANNEL_1", ""));
        assertTrue(device.getLog().contains("GET /stream?ChannelID=ch1&Profile=Medium"));
    }

    @Test
    public void subtitleAndAudioPagesListTheStreamsTracksAndSaveTheChoiceForTheChannel() throws Exception {
        device.start(0);
        startOnLiveTv("127.0.0.1");

        openMenuOptions();
        // 127.0.0.1 is the device the app runs on: the menu hides transcoding for it.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_program_menu_transcoding).getVisibility());
        activity.findViewById(R.id.program_menu_btn_subtitles).performClick();
        system.run(100);
        // The stand-in's stream carries no subtitle track: the page has nothing to set.
        assertEquals("Subtitles", text(R.id.program_options_title));
        assertTrue(activity.findViewById(R.id.program_options_empty_text).isShown());
        assertEquals("N/A", text(R.id.program_options_empty_text));
        assertFalse(activity.findViewById(R.id.program_options_btn_set).isEnabled());
        activity.findViewById(R.id.program_options_btn_cancel).performClick();
        system.run(100);

        activity.findViewById(R.id.program_menu_btn_audio).performClick();
        system.run(100);
        // Nor an audio track the player reports; the page always offers to disable audio.
        assertEquals("Audio", text(R.id.program_options_title));
        assertEquals("Disable", ((ListView) activity.findViewById(R.id.program_options_list)).getAdapter().getItem(0));
        activity.findViewById(R.id.program_options_btn_set).performClick();
        system.run(100);

        assertEquals(-100, SharedPrefrencesHelper.getInt("KEY_EXOPLAYER_AUDIO_1"));
    }

    /** First start: the stand-in's address typed in, then live TV on Channel One at 19:10. */
    private void startOnLiveTv(String host) {
        // Channel One runs "Evening Film" 18:30-20:00, then "Morning News" 20:00-21:00.
        device.setClock("20261216191000");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // The app's database is a singleton that outlives a test: an earlier start test leaves its guide in it.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).removeAllXmlTvRowsFromCurrentDB();
        // So is the sync service the app bound: its clock still ticks for an earlier test's app.
        VBoxSyncService sync = NetworkManager.getInstance().mVBoxSync;
        if (sync != null && sync.mTimeThread != null) {
            sync.mTimeThread.stopTimeUpdates();
        }
        NetworkManager.getInstance().mVBoxSync = null;
        system = new AndroidSystem();
        activity = DeviceSelection.connect(system, host + ":" + device.getPort());
        for (int i = 0; i < 100 && !device.getLog().toString().contains("/stream?ChannelID=ch1"); i++) {
            system.run(100);
        }
        // The app may sync the guide more than once on its first start: wait until it has rested 3 s.
        for (int settled = 0, syncs = -1, i = 0; settled < 30 && i < 200; i++) {
            system.run(100);
            int now = guideSyncs();
            settled = guide().isEmpty() || now != syncs ? 0 : settled + 1;
            syncs = now;
        }
    }

    private void openMenu() {
        key(KeyEvent.KEYCODE_INFO);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_program_menu) instanceof ProgramMenu);
    }

    /** INFO opens the menu on the programme on air; Select moves into its options. */
    private void openMenuOptions() {
        openMenu();
        select();
    }

    private void select() {
        activity.findViewById(R.id.btn_nav_select).performClick();
        system.run(300);
    }

    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        system.run(300);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static java.util.List<Program> guide() {
        try {
            return VBoxApp.getProgramManager().getChannelProgramsAsList("ch1");
        } catch (NoProgramsAvailableException e) {
            return java.util.Collections.emptyList();
        }
    }

    private int guideSyncs() {
        return device.getLog().toString().split("Method=GetXmltvSection", -1).length;
    }

    private static int reminderCount() {
        try (Cursor reminders = VBoxApp.getDBManager().getProgramReminders()) {
            return reminders.getCount();
        } catch (NoProgramsAvailableException e) {
            return 0;
        }
    }

    private static int scheduledInGuide(int scheduleType) {
        int count = 0;
        for (Program program : guide()) {
            if (program.getScheduledType() == scheduleType) {
                count++;
            }
        }
        return count;
    }
}
