package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.schedule.Schedule;
import com.zentevia.objects.Program;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * My Zone's Recordings and Reminders (Main menu): the device's records list as the sync loads it,
 * with delete, stop and cancel of records and series, and the reminders kept by the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class ScheduleScreensTest {

    private final DeviceStandIn device = new DeviceStandIn();
    // Created in startOnLiveTv, so it stays null when a test fails before that; stopDevice checks
    // for this.
    private AndroidSystem system;
    private MainActivity activity;

    @After
    public void stopDevice() {
        // Closed as the user closes it: finishing the activity under the schedule moves the focus
        // onto its menu, which then changes fragments after the state was saved.
        for (int i = 0; i < 3 && activity != null
                && activity.getSupportFragmentManager().findFragmentByTag(Schedule.TAG) != null; i++) {
            key(KeyEvent.KEYCODE_BACK);
        }
        // Finishes the foreground activity, runs a 100 pass and repeats until none is left.
        for (Activity open; system != null && (open = system.foreground()) != null; system.run(100)) {
            open.finish();
        }
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void recordedListsTheDeviceRecordsWithStorageAndDeletesOne() throws Exception {
        startWithRecords();
        openMyZone(R.id.menu_main_zone_btn_recordings);

        // All four records on the device, the external file included, appear in this order; Quiz
        // Hour appears only in the scheduled list.
        assertEquals(List.of("Old Match", "Cartoons", "Morning News", "Garden Life"), titles(R.id.schedule_recorded_list));
        // The storage total is shown here because media is present; the test without media expects
        // the memory status hidden.
        assertEquals("Total: 488.3 GB", text(R.id.schedule_total_space_text));
        row(R.id.schedule_recorded_list, "Garden Life").findViewById(R.id.schedule_item_img_trash).performClick();
        confirm();

        // Garden Life is addressed by RecordID=1 in the delete request.
        assertTrue(device.getLog().toString().contains("Method=DeleteRecord&RecordID=1"));
        assertFalse(device.control("GetRecordsList&Externals=YES").contains("Garden Life"));
        assertEquals(List.of("Old Match", "Cartoons", "Morning News"), titles(R.id.schedule_recorded_list));
    }

    @Test
    public void recordedDeletesAnExternalFileByNameAndStopsARunningRecording() throws Exception {
        startWithRecords();
        openMyZone(R.id.menu_main_zone_btn_recordings);

        row(R.id.schedule_recorded_list, "Old Match").findViewById(R.id.schedule_item_img_trash).performClick();
        confirm();
        // No confirm follows this click: for the recording in progress the test expects
        // CancelRecord and the row to stay, its status changing to recorded.
        row(R.id.schedule_recorded_list, "Morning News").findViewById(R.id.schedule_item_img_trash).performClick();
        waitFor(() -> status("Morning News").equals("recorded"));

        String log = device.getLog().toString();
        // An external file has no numeric id, so it is sent as RecordID=External plus its path,
        // percent-encoded with / as %2F.
        assertTrue(log.contains("Method=DeleteRecord&RecordID=External&FileName=%2Fmedia%2FUSB%2FExternal%2FOld_Match.ts"));
        assertTrue(log.contains("Method=CancelRecord&RecordID=2"));
        assertFalse(device.control("GetRecordsList&Externals=YES").contains("Old Match"));
        assertEquals("recorded", status("Morning News"));
    }

    @Test
    public void scheduledCancelsARecordingAndASeries() throws Exception {
        startWithRecords();
        openMyZone(R.id.menu_main_zone_btn_recordings);
        // Opens the scheduled tab; the select click below switches it to single recordings.
        activity.findViewById(R.id.schedule_layout_scheduled).performClick();
        system.run(300);

        activity.findViewById(R.id.schedule_select_recorded).performClick();
        system.run(300);
        // The series' own episodes are left to the series list.
        assertEquals(List.of("Quiz Hour", "Cartoons"), titles(R.id.schedule_scheduled_list));
        // Cartoons is clicked first, then Quiz Hour; confirm() acts on the latest dialog, the one
        // for Quiz Hour, so only Quiz Hour leaves the list.
        row(R.id.schedule_scheduled_list, "Cartoons").findViewById(R.id.schedule_item_img_trash).performClick();
        row(R.id.schedule_scheduled_list, "Quiz Hour").findViewById(R.id.schedule_item_img_trash).performClick();
        confirm();
        assertEquals(List.of("Cartoons"), titles(R.id.schedule_scheduled_list));

        key(KeyEvent.KEYCODE_BACK);
        activity.findViewById(R.id.schedule_select_series).performClick();
        system.run(300);
        assertEquals(List.of("Cartoons"), titles(R.id.schedule_series_record_list));
        row(R.id.schedule_series_record_list, "Cartoons").findViewById(R.id.series_item_img_trash).performClick();
        confirm();

        String log = device.getLog().toString();
        assertTrue(log.contains("Method=CancelRecord&RecordID=6"));
        assertTrue(log.contains("Method=CancelRecord&RecordID=3"));
        assertFalse(device.control("GetRecordsList&Externals=YES").contains("record-series"));
        assertTrue(titles(R.id.schedule_series_record_list).isEmpty());
    }

    @Test
    public void seriesRecordedOpensTheEpisodesOfASeries() throws Exception {
        startWithRecords();
        openMyZone(R.id.menu_main_zone_btn_recordings);
        activity.findViewById(R.id.schedule_layout_series_recording).performClick();
        system.run(300);

        ListView series = activity.findViewById(R.id.schedule_series_record_list);
        assertEquals(1, series.getCount());
        // Clicking the only series row opens that series' episodes in the recorded list.
        series.getChildAt(0).performClick();
        system.run(300);

        assertEquals(List.of("Cartoons"), titles(R.id.schedule_recorded_list));
        assertEquals("recorded", status("Cartoons"));
    }

    @Test
    public void remindersListsAndDeletesAReminder() throws Exception {
        startWithRecords();
        Program quiz = null;
        // Keeps the first Quiz Hour among ch1's programmes; the loop goes on to the end but
        // ignores any later match.
        for (Program program : VBoxApp.getProgramManager().getChannelProgramsAsList("ch1")) {
            if (quiz == null && program.getTitle().equals("Quiz Hour")) {
                quiz = program;
            }
        }
        VBoxApp.getProgramManager().setProgramReminder(quiz);
        openMyZone(R.id.menu_main_zone_btn_reminders);

        assertEquals(List.of("Quiz Hour"), titles(R.id.schedule_reminders_list));
        row(R.id.schedule_reminders_list, "Quiz Hour").findViewById(R.id.schedule_item_img_trash).performClick();
        confirm();

        // Once the only reminder is deleted, the manager returns null rather than an empty list.
        assertEquals(null, VBoxApp.getProgramManager().getProgramRemindersList());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.schedule_reminders_empty).getVisibility());
    }

    @Test
    public void withoutExternalMediaNothingIsListedAndNoStorageShown() throws Exception {
        device.start(0);
        // Without media the app must not ask for records at all, and the memory status stays
        // hidden.
        device.setMediaPresent(false);
        startOnLiveTv();
        openMyZone(R.id.menu_main_zone_btn_recordings);

        assertEquals(View.GONE, activity.findViewById(R.id.schedule_layout_memory_status).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.schedule_recorded_empty).getVisibility());
        assertFalse(device.getLog().toString().contains("Method=GetRecordsList"));
    }

    /**
     * At 19:10 on the device: Garden Life (18:00) recorded, Morning News (20:00) and Quiz Hour
     * (21:00) on Channel One, the series Cartoons (City Two, Wednesdays and Thursdays 20:00-20:30)
     * and an external file; then the clock moves on to 20:40, where Morning News is recording and the
     * first Cartoons recorded.
     */
    private void startWithRecords() throws Exception {
        device.start(0);
        device.setClock("20261216191000");
        device.control("ScheduleProgramRecord&ChannelID=ch1&ProgramTitle=Garden%20Life&StartTime=20261216180000%2B0000");
        device.control("ScheduleProgramRecord&ChannelID=ch1&ProgramTitle=Morning%20News&StartTime=20261216200000%2B0000");
        // A periodic channel record with no start or end time, 20:00 to 20:30 on Wed and Thu; it
        // is what the series tab later lists.
        device.control("ScheduleChannelRecord&ChannelID=ch2&ProgramName=Cartoons&StartTime=&EndTime=&Crid=NO&Periodic=YES"
                + "&SaveProgramInfo=NO&FromTime=2000&ToTime=2030&Day=Wed&Day=Thu");
        device.control("ScheduleProgramRecord&ChannelID=ch1&ProgramTitle=Quiz%20Hour&StartTime=20261216210000%2B0000");
        // Moves the clock from 19:10 to 20:40, so the argument is in minutes: 19:10 plus 90
        // minutes.
        device.advanceClock(90);
        device.addExternalFile("ch3", "Old Match", 60);
        // Clears the scheduling calls above from the log, so the assertions see only what the app
        // sends.
        device.getLog().clear();
        startOnLiveTv();
    }

    /** The first start with the stand-in's address, until the guide has synced. */
    private void startOnLiveTv() {
        // A new AndroidSystem for each start, assigned before connecting so stopDevice can clean
        // up even if connecting fails.
        system = new AndroidSystem();
        activity = DeviceSelection.connectToLiveTvWithGuide(system, device);
    }

    /** Main menu › My Zone › Recordings or Reminders, until the records are loaded. */
    private void openMyZone(int button) {
        key(KeyEvent.KEYCODE_MENU);
        activity.findViewById(R.id.menu_main_btn_my_zone).performClick();
        system.run(300);
        activity.findViewById(button).performClick();
        // Done once Schedule is attached and the latest dialog, if there is one, is no longer
        // showing; the run(500) after it lets the lists fill.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(Schedule.TAG) != null
                && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        system.run(500);
    }

    private void confirm() {
        system.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicks confirm on the most recently shown dialog only, even when earlier clicks opened
        // other dialogs.
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        system.run(1000);
    }

    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        system.run(300);
    }

    /** The titles a list shows, row by row. */
    private List<String> titles(int list) {
        List<String> titles = new ArrayList<>();
        ListView view = activity.findViewById(list);
        // A list that is not visible, or one without an adapter, yields no titles, which the
        // empty-list assertions rely on.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view.getAdapter() != null && i < view.getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            // Series rows use their own name view id, unlike the recording and reminder rows.
            TextView name = row.findViewById(list == R.id.schedule_series_record_list
                    ? R.id.series_item_program_name : R.id.schedule_item_program_name);
            titles.add(name.getText().toString());
        }
        return titles;
    }

    private View row(int list, String title) {
        ListView view = activity.findViewById(list);
        // A fresh view built by the adapter at the position of the first row carrying that title.
        return view.getAdapter().getView(titles(list).indexOf(title), null, view);
    }

    private String status(String title) {
        // Status text of a row in the recorded list, such as recorded.
        return ((TextView) row(R.id.schedule_recorded_list, title).findViewById(R.id.schedule_status_text)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitFor(java.util.function.BooleanSupplier done) {
        // Polls up to 100 passes of run(100) and returns without failing; callers make their own
        // assertions afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            system.run(100);
        }
    }
}
