/*
 * Drives the AdvanceRecording screen through the real activity under AndroidSystem's shadows, with
 * a DeviceStandIn serving the device API. startOnLiveTv starts the device at a fixed clock and
 * connects to live TV with the guide synced. openSeriesRecording, or the record button on a
 * channel without a guide, opens the screen. record clears the device log, presses record and runs
 * the system until a Schedule request appears. Each test then checks the exact query string the
 * app sent and the device's record list. The @After method finishes every foreground activity and
 * ends the process.
 */
package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.AdvanceRecording;
import com.zentevia.fragments.menus.ProgramMenu;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

/**
 * Manual and series recording (AdvanceRecording) from the live program menu: a one-off recording
 * with times from the time picker, a periodic series by weekdays and a series by the programme's
 * CRID.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class AdvanceRecordingTest {

    // JUnit creates a new test instance for each test method, so each test gets its own device.
    private final DeviceStandIn device = new DeviceStandIn();
    private AndroidSystem system;
    private MainActivity activity;

    @After
    public void stopDevice() {
        // Finishes whatever activity is in front and runs 100 ms, repeating until no activity is
        // left in front.
        for (Activity open; system != null && (open = system.foreground()) != null; system.run(100)) {
            open.finish();
        }
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void seriesByWeekdaysSendsThePeriodicRequestAndReturnsToTheMenu() throws Exception {
        startOnLiveTv();
        openSeriesRecording();

        // These are the programme on air at 19:10, and Wednesday is ticked because the device date
        // 2026-12-16 is a Wednesday.
        assertEquals("Evening Film", text(R.id.recording_name));
        assertEquals("18:30", text(R.id.txt_from));
        assertEquals("20:00", text(R.id.txt_to));
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_wednesdsay)).isChecked());
        // Adding Friday makes the request carry Day=Wed&Day=Fri, with FromTime and ToTime taken
        // from the 18:30 and 20:00 fields.
        activity.findViewById(R.id.checkbox_friday).performClick();
        record();

        assertTrue(device.getLog().toString().contains("Method=ScheduleChannelRecord&ChannelID=ch1&ProgramName=Evening%20Film"
                + "&StartTime=&EndTime=&Crid=NO&Periodic=YES&SaveProgramInfo=NO&FromTime=1830&ToTime=2000&Day=Wed&Day=Fri"));
        assertTrue(device.control("GetRecordsList&Externals=YES").contains("<days-in-week>46</days-in-week>"));
        // Once the request is sent, the recording screen closes and the program menu is back in
        // frame_program_menu.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_program_menu) instanceof ProgramMenu);
    }

    @Test
    public void aSeriesByCridFollowsTheProgrammeWithoutDaysOrTimes() throws Exception {
        // With episode CRIDs on, the screen becomes a CRID series: the day boxes are hidden, the
        // time fields disabled, and ScheduleProgramRecord is sent instead of
        // ScheduleChannelRecord.
        device.setEpisodeCrids(true);
        startOnLiveTv();
        openSeriesRecording();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.checkbox_wednesdsay).getVisibility());
        assertFalse(activity.findViewById(R.id.txt_from).isEnabled());
        record();

        // StartTime is the programme's 18:30 on the device date, with the "+0000" offset
        // URL-encoded as %2B0000.
        assertTrue(device.getLog().toString().contains("Method=ScheduleProgramRecord&ChannelID=ch1&ProgramTitle=Evening%20Film"
                + "&StartTime=20261216183000%2B0000&SeriesRecording=YES"));
        assertTrue(device.control("GetRecordsList&Externals=YES").contains("<crid>crid://ch1/eveningfilm</crid>"));
    }

    @Test
    public void aPeriodicSeriesNeedsATitleAndADay() throws Exception {
        startOnLiveTv();
        openSeriesRecording();

        ((TextView) activity.findViewById(R.id.recording_name)).setText("");
        record();
        assertEquals("Please enter a program name.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        ((TextView) activity.findViewById(R.id.recording_name)).setText("Film");
        // Clicking the ticked Wednesday box unticks it, leaving no day, so the second check fails
        // and no ScheduleChannelRecord reaches the device.
        activity.findViewById(R.id.checkbox_wednesdsay).performClick();
        record();
        assertEquals("Please choose at least one day.", dialogMessage());
        assertFalse(device.getLog().toString().contains("Method=ScheduleChannelRecord"));
    }

    @Test
    public void aChannelWithoutGuideGetsAOneOffRecordingAtThePickedTimes() throws Exception {
        device.addChannel("ch6", "Channel Six", "TV", "Free", "6", null);
        startOnLiveTv();
        key(KeyEvent.KEYCODE_INFO);
        // Presses down at most eight times, 300 ms apart, and stops as soon as the menu shows
        // Channel Six.
        for (int i = 0; i < 8 && !text(R.id.program_menu_channel_name).equals("Channel Six"); i++) {
            activity.findViewById(R.id.btn_nav_down).performClick();
            system.run(300);
        }
        activity.findViewById(R.id.program_menu_btn_record).performClick();
        system.run(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_program_menu) instanceof AdvanceRecording);
        // The channel and the device's time (19:10 and the seconds the start took).
        assertTrue(text(R.id.recording_name).matches("Channel Six-19:1\\d"));

        // Each call opens the field's picker, sets the time and confirms, giving 21:00 to 22:30.
        pickTime(R.id.txt_from, "FromTimePickerFragment", 21, 0);
        pickTime(R.id.txt_to, "ToTimePickerFragment", 22, 30);
        assertEquals("21:00", text(R.id.txt_from));
        record();

        // The day is the ticked weekday (the device's Wednesday) from the phone's own date on.
        String day = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY))
                .format(DateTimeFormatter.BASIC_ISO_DATE);
        // The seconds are the phone clock's.
        assertTrue(device.getLog().toString().matches(".*Method=ScheduleChannelRecord&ChannelID=ch6&StartTime=" + day
                + "2100\\d\\d%2B0000&EndTime=" + day + "2230\\d\\d%2B0000&ProgramName=Channel%20Six-19%3A1\\d.*"));
        // The device stores the name unencoded, and the check stops at "19:1" because the last
        // minute digit depends on how long the start took.
        assertTrue(device.control("GetRecordsList&Externals=YES").contains("<programme-title lang=\"eng\">Channel Six-19:1"));
    }

    /** First start with the stand-in's address at 19:10 (Evening Film 18:30-20:00 on air), until the guide has synced. */
    private void startOnLiveTv() throws Exception {
        // The clock is set after the device starts and before the app connects, so the app's first
        // read of device time is 19:10.
        device.start(0);
        device.setClock("20261216191000");
        system = new AndroidSystem();
        activity = DeviceSelection.connectToLiveTvWithGuide(system, device);
    }

    /** INFO, Select, Series: the recording screen for the programme on air. */
    private void openSeriesRecording() {
        key(KeyEvent.KEYCODE_INFO);
        activity.findViewById(R.id.btn_nav_select).performClick();
        system.run(300);
        activity.findViewById(R.id.program_menu_btn_series_record).performClick();
        system.run(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_settings) instanceof AdvanceRecording);
    }

    // Clicks the field to open its picker and looks up the dialog fragment by tag among the
    // AdvanceRecording fragment's children. It then sets the time and confirms with the positive
    // button. Each step runs the system 300 ms so the dialog can appear and the field can update.
    private void pickTime(int field, String tag, int hour, int minute) {
        activity.findViewById(field).performClick();
        system.run(300);
        Fragment screen = activity.getSupportFragmentManager().findFragmentByTag(AdvanceRecording.TAG);
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) screen.getChildFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        system.run(300);
    }

    /** Record, through the storage check, until the device has the request. */
    private void record() {
        // Clearing first means the wait below and the test's log checks see only the requests
        // caused by this press.
        device.getLog().clear();
        activity.findViewById(R.id.advance_recording_btn_record).performClick();
        // Waits up to 30 rounds of 100 ms for a Schedule request. The extra 500 ms afterwards lets
        // the app handle the reply, such as closing the screen.
        for (int i = 0; i < 30 && !device.getLog().toString().contains("Method=Schedule"); i++) {
            system.run(100);
        }
        system.run(500);
    }

    private void key(int code) {
        // A down and an up event make one remote press, and the 300 ms run lets the UI react to
        // it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        system.run(300);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing, then reads the text of its message
        // view.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialog_txt_message)).getText().toString();
    }

    private void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            system.run(100);
        }
    }
}
