/*
 * Drives the live-TV program menu against the DeviceStandIn server to test recording. Each test
 * starts the device on a free port and sets any state it needs (location, storage, media). It then
 * sets the device clock, connects the app to live TV with the guide loaded, and opens the menu
 * with INFO and Select. From there it clicks Record and polls until the menu's label changes. The
 * checks read the menu's texts, the device's request log and its records list. Teardown closes
 * every open activity, ends the app process and only then stops the device.
 */
package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.menus.ProgramMenu;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * Record from the live program menu (INFO): the storage check, scheduling on the device with its
 * time zone, the state the menu shows, and stopping a running recording.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class ProgramRecordTest {

    // JUnit makes a new test instance per test, so each test gets its own device, started and
    // stopped within that test.
    private final DeviceStandIn device = new DeviceStandIn();
    private AndroidSystem system;
    private MainActivity activity;

    @After
    public void stopDevice() {
        // Finishes whichever activity is in front, runs 100 ms so the one beneath can come
        // forward, and repeats until none is left; the null check covers a test that failed before
        // startOnLiveTv set the system.
        for (Activity open; system != null && (open = system.foreground()) != null; system.run(100)) {
            open.finish();
        }
        // One more run lets the last finish complete before the process is ended, and the device
        // is stopped last.
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void recordTheProgrammeOnAirThenStopIt() throws Exception {
        // Port 0 leaves the port choice to the system; the chosen port is read back through
        // getPort.
        device.start(0);
        startOnLiveTv();
        openMenuOptions();

        // Record toggles: the first click schedules and the label turns to Stop recording, the
        // second cancels and it returns to Record.
        record();
        waitFor(() -> text(R.id.program_menu_text_record).equals("Stop recording"));
        assertEquals("Recording", text(R.id.program_menu_txt_recording));
        record();
        waitFor(() -> text(R.id.program_menu_text_record).equals("Record"));

        String log = device.getLog().toString();
        // The start time is the programme's own 18:30, not the 19:10 clock, and %2B is an encoded
        // plus before the zero offset.
        assertTrue(log.contains("Method=ScheduleProgramRecord&ChannelID=ch1&ProgramTitle=Evening%20Film&StartTime=20261216183000%2B0000"));
        assertTrue(log.contains("Method=CancelRecord&RecordID=1"));
        // A recording cancelled while running stays in the device's list as recorded.
        assertTrue(device.control("GetRecordsList&Externals=YES").contains("<state>recorded</state>"));
    }

    @Test
    public void aLaterProgrammeIsScheduledWithTheDeviceTimeZone() throws Exception {
        device.start(0);
        // With the location set to Germany, the start time the app sends carries the device's
        // +0100 offset, as checked below.
        device.control("SetDeviceLocation&Country=Germany");
        startOnLiveTv();
        openMenu();
        // INFO opens on the programme on air; DPAD_RIGHT moves to the next one, Morning News,
        // before Select.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        select();

        record();
        waitFor(() -> text(R.id.program_menu_text_record).equals("Stop recording"));

        // A programme not yet on air reads Scheduled recording, though the button still offers
        // Stop recording.
        assertEquals("Scheduled recording", text(R.id.program_menu_txt_recording));
        assertTrue(device.getLog().toString().contains(
                "Method=ScheduleProgramRecord&ChannelID=ch1&ProgramTitle=Morning%20News&StartTime=20261216200000%2B0100"));
        assertTrue(device.control("GetRecordsList&Externals=YES").contains("<state>scheduled</state>"));
    }

    @Test
    public void lowStorageAsksFirstAndRecordsOnlyWhenConfirmed() throws Exception {
        device.start(0);
        // 4000 MB free: at most 5000 MB asks first.
        device.setStorage(500_000, 496_000);
        startOnLiveTv();
        openMenuOptions();

        record();
        assertEquals("Only 3.9 GB of recording space is left. Record anyway?", dialogText(R.id.dialog_txt_message));
        // Declining must leave the log free of any schedule request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_decline).performClick();
        system.run(500);
        assertFalse(device.getLog().toString().contains("Method=ScheduleProgramRecord"));

        // The dialog appears again on the second Record; confirming is what sends the request.
        record();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        waitFor(() -> text(R.id.program_menu_text_record).equals("Stop recording"));
        assertTrue(device.getLog().toString().contains("Method=ScheduleProgramRecord&ChannelID=ch1"));
    }

    @Test
    public void withoutExternalMediaOnlyADialogShows() throws Exception {
        device.start(0);
        device.setMediaPresent(false);
        startOnLiveTv();
        openMenuOptions();
        // Clearing the log here leaves only the requests that Record itself makes.
        device.getLog().clear();

        record();

        assertEquals("No storage", dialogText(R.id.dialog_txt_title));
        // An empty log shows the app turns Record down from what it already knows, with no request
        // to the device.
        assertTrue(device.getLog().isEmpty());
        assertEquals("Record", text(R.id.program_menu_text_record));
    }

    /** First start with the stand-in's address at 19:10, until the guide has synced. */
    private void startOnLiveTv() throws Exception {
        // Channel One runs "Evening Film" 18:30-20:00, then "Morning News" 20:00-21:00.
        device.setClock("20261216191000");
        system = new AndroidSystem();
        activity = DeviceSelection.connectToLiveTvWithGuide(system, device);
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

    private void record() {
        activity.findViewById(R.id.program_menu_btn_record).performClick();
        system.run(500);
    }

    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        system.run(300);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Asserts that the latest dialog is still showing before reading the view with the given id
    // from it.
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // Polls up to 100 times with 100 ms runs and returns quietly on timeout; the caller's
    // assertion reports the failure.
    private void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            system.run(100);
        }
    }
}
