package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.quanoto.R;
import com.ralverio.connect.services.QueryEpgService;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.adapters.CircularListAdapter;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.managers.NetworkManager;
import com.zentevia.objects.Program;
import com.zentevia.run.AndroidSystem;
import com.zentevia.services.VBoxSyncService;
import com.zentevia.sync.EpgSyncService;
import com.zentevia.utils.UtilsFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/**
 * The background work as the app starts it against the device stand-in: the device clock, the
 * channel and programme sync, the records poll, the periodic EPG job and the sync after the EPG scan.
 * Background threads sleep faster where a test waits for a poll of minutes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class BackgroundSyncTest {

    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    private MainActivity activity;

    /** Connects to the stand-in and waits until the first sync has read the channels and the programmes. */
    private void startOnLiveTv() throws Exception {
        device.start(0);
        activity = DeviceSelection.connectToLiveTv(system, device);
        waitFor(() -> count("Method=GetXmltvSection") >= 2);
        system.run(1000);
        device.getLog().clear();
    }

    /** Ends the app; the bound sync service's threads would otherwise go on into the next test. */
    @After
    public void exit() {
        VBoxSyncService sync = NetworkManager.getInstance().mVBoxSync;
        if (sync != null && sync.mTimeThread != null) {
            sync.mTimeThread.stopTimeUpdates();
        }
        if (sync != null && sync.mRecordsThread != null) {
            sync.mRecordsThread.stopRecordTracking();
        }
        NetworkManager.getInstance().mVBoxSync = null;
        AndroidSystem.Clock.setPace(1);
        system.foreground().finish();
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    /** The app keeps the device's clock, not the phone's, and the info bar moves on with each minute's tick. */
    @Test
    public void deviceTimeReachesTheInfoBarAndTicksEachMinute() throws Exception {
        // a minute of the app's clock thread lasts 3 s
        AndroidSystem.Clock.setPace(20);
        device.setClock("20300101081500");
        startOnLiveTv();
        long deviceStart = LocalDateTime.of(2030, 1, 1, 8, 15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long first = VBoxApp.getSettingsManager().getVBoxTime();
        assertTrue(first >= deviceStart && first < deviceStart + 10 * MINUTE);

        press(KeyEvent.KEYCODE_DPAD_UP);
        waitFor(() -> VBoxApp.getSettingsManager().getVBoxTime() > first);

        long ticked = VBoxApp.getSettingsManager().getVBoxTime();
        assertEquals(0, (ticked - first) % MINUTE);
        String shown = text(R.id.synopsis_time_hours) + ":" + text(R.id.synopsis_time_min);
        assertEquals(UtilsFormat.toProgramTime(ticked), shown);
    }

    /**
     * A channel the device gained (its channels version goes up) is read when the periodic job next runs:
     * zapping down from the first channel then plays it.
     */
    @Test
    public void channelAddedOnTheDeviceIsPlayedAfterTheNextSync() throws Exception {
        startOnLiveTv();
        device.addChannel("ch6", "Channel Six", "TV", "Free", "6", "Six News");

        system.runPeriodicJobs();
        waitFor(() -> count("Method=GetXmltvSection") >= 2);
        system.run(500);
        press(KeyEvent.KEYCODE_CHANNEL_DOWN);

        assertEquals(6, VBoxApp.getDBManager().getChannelCount());
        assertTrue(device.getLog().toString().contains("/stream?ChannelID=ch6"));
        // the drawer of the live TV that was showing lists it too
        ListView drawer = activity.findViewById(R.id.drawer_channels);
        CircularListAdapter channels = (CircularListAdapter) drawer.getAdapter();
        assertEquals("ch6", channels.getItem(channels.getPositionForChannelIndex(6, false)).getChanID());
    }

    /** A recording scheduled on the device by another client gets its record mark from the 10-minute poll. */
    @Test
    public void recordsPollMarksAProgrammeScheduledOnTheDevice() throws Exception {
        // the 10 minutes between polls last 3 s
        AndroidSystem.Clock.setPace(200);
        startOnLiveTv();
        Cursor cursor = VBoxApp.getDBManager().getProgramForChannelStarting("ch1", VBoxApp.getSettingsManager().getVBoxTime());
        cursor.moveToNext();
        Program next = new Program(cursor);
        cursor.close();
        assertTrue(scheduledRow(next) < 0);

        // the app reads the device's wall clock as its own, so the device gets the same digits back
        String start = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(next.mStart));
        String reply = device.control("ScheduleProgramRecord&ChannelID=ch1&ProgramTitle="
                + URLEncoder.encode(next.mTitle, "UTF-8").replace("+", "%20") + "&StartTime=" + start);
        int recordId = Integer.parseInt(reply.replaceAll("(?s).*<RecordID>(\\d+)</RecordID>.*", "$1"));
        waitFor(() -> scheduledRow(next) >= 0);

        assertEquals(recordId, scheduledRow(next));
        assertTrue(count("Method=GetRecordsList") >= 1);
    }

    /**
     * NetworkManager.init schedules the EPG job every 12 hours, kept over a reboot (which needs the boot
     * permission); when it runs it starts the device sync.
     */
    @Test
    public void epgJobIsPeriodicKeptOverRebootAndStartsTheSync() throws Exception {
        startOnLiveTv();
        Application app = RuntimeEnvironment.getApplication();
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(EpgSyncService.class.getName(), job.getService().getClassName());
        assertEquals(TimeUnit.HOURS.toMillis(12), job.getIntervalMillis());
        assertTrue(job.isPersisted());
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(permissions).contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));

        system.runPeriodicJobs();
        waitFor(() -> count("Method=QuerySystemTime") == 1);

        assertEquals(2, count("Method=QueryDataBaseVersion"));
    }

    /** The EPG scan the wizard started ends: the programmes (their version went up) are read again, the channels not. */
    @Test
    public void endOfTheEpgScanReadsTheProgrammesAgain() throws Exception {
        startOnLiveTv();
        device.control("ScanEPG&ChannelID=All");
        // as the wizard's channel scan step starts it
        activity.startService(new Intent(activity, QueryEpgService.class));
        for (int i = 0; i < 20 && count("Method=GetXmltvSection") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            system.run(300);
        }
        system.run(1000);

        assertEquals(1, count("Method=GetXmltvSection"));
        assertEquals(5, VBoxApp.getDBManager().getChannelCount());
    }

    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        system.run(700);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            system.run(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private int count(String request) {
        return device.getLog().toString().split(Pattern.quote(request), -1).length - 1;
    }

    /** The record row the app marked on the programme, or -1 when none is marked for recording. */
    private static long scheduledRow(Program program) {
        try {
            Cursor cursor = VBoxApp.getDBManager().getScheduledRecordingPrograms();
            do {
                Program marked = new Program(cursor);
                if (marked.mChanID.equals(program.mChanID) && marked.mStart == program.mStart) {
                    cursor.close();
                    return marked.mScheduledRow;
                }
            } while (cursor.moveToNext());
            cursor.close();
        } catch (NoProgramsAvailableException e) {
            // nothing is marked
        }
        return -1;
    }
}
