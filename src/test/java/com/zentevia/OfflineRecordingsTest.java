package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.quanoto.R;
import com.ralverio.connect.common.VBoxAppUpdateChecker;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.OfflinePlayRecorded;
import com.zentevia.fragments.PlayRecorded;
import com.zentevia.fragments.schedule.records.RecordedOffline;
import com.zentevia.media.VboxMediaManager;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Offline recordings, reached from device selection without a device: the files in Downloads/vbox
 * listed, played from the file and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class OfflineRecordingsTest {

    // Read and write access to external storage, granted before launch so the app can read the
    // download folder.
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    private MainActivity activity;

    @After
    public void stopDevice() {
        // Only an activity still in the foreground is finished, then the process is ended.
        if (system.foreground() != null) {
            system.foreground().finish();
        }
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void offlineButtonOfDeviceSelectionListsPlaysAndDeletesTheFiles() throws Exception {
        device.start(0);
        VBoxAppUpdateChecker.appUpdateUrl = device.getBaseUrl() + DeviceStandIn.APP_UPDATE_PATH;
        int id = device.addRecorded("ch2", "Old Film", 1);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "vbox");
        folder.mkdirs();
        // Named in the form the download test checks, with the title, "__" and the .mpg ending.
        File file = new File(folder, "Old Film__1000__61000.mpg");
        try (InputStream in = new URL(device.getBaseUrl() + "/recordings/" + id + ".ts").openStream()) {
            Files.copy(in, file.toPath());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // From here on no device answers, so whatever plays must come from the file.
        device.stop();

        activity = (MainActivity) system.launch();
        system.run(500);
        // The offline button is shown because the folder holds a record.
        activity.findViewById(R.id.button_offline).performClick();
        system.run(500);
        row().findViewById(R.id.schedule_play_recorded).performClick();
        // Up to 50 tries of 100 ms, until the fragment under the PlayRecorded tag is the offline
        // one and the player is playing.
        for (int i = 0; i < 50 && !(fragment(PlayRecorded.TAG) instanceof OfflinePlayRecorded
                && VboxMediaManager.getInstance().isPlaying()); i++) {
            system.run(100);
        }
        assertTrue(VboxMediaManager.getInstance().isPlaying());
        assertEquals("file://" + file.getAbsolutePath().replace(" ", "%20"), VboxMediaManager.getInstance().getCurrentMedia().getUrl());

        // Back asks to stop watching; yes returns to the offline list
        activity.onBackPressed();
        system.run(300);
        confirm();
        assertNotNull(fragment(RecordedOffline.TAG));
        // The trash button asks first; the second confirm deletes the file.
        row().findViewById(R.id.schedule_item_img_trash).performClick();
        system.run(300);
        confirm();

        assertFalse(file.exists());
        // With its only record gone, the list shows its empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.schedule_offline_empty).getVisibility());
    }

    @Test
    public void anEmptyDownloadFolderOffersNoOfflineButton() {
        // The folder exists but is empty, which must count as no offline content.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "vbox").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        activity = (MainActivity) system.launch();
        system.run(500);

        assertEquals(View.GONE, activity.findViewById(R.id.button_offline).getVisibility());
    }

    /** The first row of the visible record list, once it is filled. */
    private View row() {
        ListView list = null;
        for (int i = 0; i < 50 && (list == null || list.getChildCount() == 0); i++) {
            system.run(100);
            list = activity.findViewById(R.id.schedule_offline_list);
        }
        return list.getChildAt(0);
    }

    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        // Forgets the dialog, so a later confirm cannot press this one again.
        ShadowDialog.reset();
        system.run(500);
    }

    private androidx.fragment.app.Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
