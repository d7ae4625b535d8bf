package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanoto.R;
import com.ralverio.connect.common.VBoxAppUpdateChecker;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Downloading a recording for offline use, offered on a touch device (a phone here): the storage
 * permission, the download into Downloads/vbox and its messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class OfflineDownloadTest {

    // Both read and write access to external storage, granted at the start where a test is to skip
    // the permission request.
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    private MainActivity activity;

    @After
    public void stopDevice() {
        // Only an activity that is still in the foreground is finished, then the process is ended.
        if (system.foreground() != null) {
            system.foreground().finish();
        }
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void downloadOnATouchDeviceAsksForStorageAndSavesTheRecording() throws Exception {
        int id = openRecordings();
        View download = row().findViewById(R.id.schedule_download_recorded);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        // Without storage permission the click only asks for it, with the request code 1001.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "vbox");
        // Nothing is written while the request is open.
        assertFalse(file.exists());

        // the user allows it in the system's dialog
        system.pump();
        assertEquals("Downloading Old Film", snackbar());
        // 1000 ms of simulated time is enough for the whole download of the one-minute record.
        system.run(1000);
        assertEquals(activity.getString(R.string.offline_msg_complete), snackbar());
        File[] files = file.listFiles();
        assertEquals(1, files.length);
        // The record is stored under its title followed by "__" and with the .mpg ending.
        assertTrue(files[0].getName().startsWith("Old Film__") && files[0].getName().endsWith(".mpg"));
        // 60 * 1880 = 112800 bytes; a download cut short would fail here.
        assertEquals(60 * 1880, files[0].length());
        assertTrue(device.getLog().contains("GET /recordings/" + id + ".ts"));

        // With the file now present, a second click says the content exists instead of downloading
        // it again.
        download.performClick();
        system.run(300);
        assertEquals(activity.getString(R.string.offline_msg_content_exists), snackbar());
    }

    @Test
    public void aRecordingGoneFromTheDeviceEndsInACanceledDownload() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        int id = openRecordings();
        View download = row().findViewById(R.id.schedule_download_recorded);
        device.control("DeleteRecord&RecordID=" + id);

        download.performClick();
        assertEquals("Downloading Old Film", snackbar());
        system.run(1000);

        assertEquals(activity.getString(R.string.offline_msg_canceled), snackbar());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "vbox");
        // The folder may not have been made; either way no file may be in it.
        assertEquals(0, folder.exists() ? folder.list().length : 0);
    }

    /**
     * A finished 1-minute record on the stand-in; live TV on the phone, a touch on the picture opens
     * the main menu, then My Zone › Recordings.
     */
    private int openRecordings() throws Exception {
        device.start(0);
        VBoxAppUpdateChecker.appUpdateUrl = device.getBaseUrl() + DeviceStandIn.APP_UPDATE_PATH;
        int id = device.addRecorded("ch2", "Old Film", 1);
        activity = DeviceSelection.connect(system, device.getBaseUrl().substring("http://".length()));
        // Waits at most 10 s of simulated time for the first channel's live stream to be
        // requested.
        for (int i = 0; i < 100 && !device.getLog().contains("GET /stream?ChannelID=ch1"); i++) {
            system.run(100);
        }
        system.run(500);
        activity.findViewById(R.id.surface_video).performClick();
        system.run(300);
        activity.findViewById(R.id.menu_main_btn_my_zone).performClick();
        system.run(300);
        activity.findViewById(R.id.menu_main_zone_btn_recordings).performClick();
        return id;
    }

    /** The first row of the visible record list, once it is filled. */
    private View row() {
        ListView list = null;
        // Up to 50 tries of 100 ms; if the list never fills, getChildAt(0) gives null and the
        // caller fails.
        for (int i = 0; i < 50 && (list == null || list.getChildCount() == 0); i++) {
            system.run(100);
            list = activity.findViewById(R.id.schedule_recorded_list);
        }
        return list.getChildAt(0);
    }

    private String snackbar() {
        // Idling first lets a snackbar that has been posted show; without a snackbar view the
        // result is null.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
