package com.zentevia;

import static com.zentevia.enums.SettingsEnum.KEY_VBOX_DB_CHANNELS_VER;
import static com.zentevia.enums.SettingsEnum.KEY_VBOX_DB_PROGRAMS_VER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vboxstandin.DeviceStandIn;
import com.zentevia.managers.NetworkManager;
import com.zentevia.run.AndroidSystem;
import com.zentevia.services.VBoxSyncService;
import com.zentevia.utils.SharedPrefrencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The rules the channel and programme sync rests on: which database version change reads what again,
 * the XMLTV sections of ten channels each, and a section the device fails to answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class SyncRulesTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();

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
        system.foreground().finish();
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    /**
     * A channels version the app has not seen, or an empty channel table, reads the channels and then the
     * programmes (two passes); a programmes version alone reads the programmes; the same versions read nothing.
     */
    @Test
    public void databaseVersionDecidesWhatIsReadAgain() throws Exception {
        device.start(0);
        DeviceSelection.connectToLiveTv(system, device);
        waitForSections(2);
        int channels = SharedPrefrencesHelper.getInt(KEY_VBOX_DB_CHANNELS_VER.name, -1);
        int programs = SharedPrefrencesHelper.getInt(KEY_VBOX_DB_PROGRAMS_VER.name, -1);

        SharedPrefrencesHelper.setVBoxDataBaseVersion(channels - 1, programs);
        assertEquals(2, sectionsReadBySync());
        SharedPrefrencesHelper.setVBoxDataBaseVersion(channels, programs - 1);
        assertEquals(1, sectionsReadBySync());
        assertEquals(0, sectionsReadBySync());
        VBoxApp.getDBManager().removeAllXmlTvRowsFromCurrentDB();
        assertEquals(2, sectionsReadBySync());
        assertEquals(5, VBoxApp.getDBManager().getChannelCount());
    }

    /**
     * 25 channels are read in sections of channels 1-10, 11-20 and 21-25; a section the device answers
     * with an error is left out and the sections after it are still read.
     */
    @Test
    public void channelsAreReadTenAtATimeAndAFailedSectionIsSkipped() throws Exception {
        for (int i = 6; i <= 25; i++) {
            device.addChannel("ch" + i, "Channel " + i, "TV", "Free", String.valueOf(100 + i), "Show " + i);
        }
        device.setFailingSection(11);
        device.start(0);
        DeviceSelection.connectToLiveTv(system, device);
        waitForSections(6);

        List<String> ranges = new ArrayList<>();
        for (String line : device.getLog()) {
            if (line.contains("Method=GetXmltvSection")) {
                ranges.add(line.replaceAll(".*FromChIndex=(\\w+)&ToChIndex=(\\w+).*", "$1-$2"));
            }
        }
        List<String> pages = Arrays.asList("FirstChannel-10", "11-20", "21-25");
        List<String> twice = new ArrayList<>(pages);
        twice.addAll(pages);
        assertEquals(twice, ranges);
        assertEquals(15, VBoxApp.getDBManager().getChannelCount());
        assertTrue(device.getLog().toString().contains("/stream?ChannelID=ch1"));
    }

    /** Runs the app's EPG sync (as after an EPG scan) and counts the XMLTV sections it reads. */
    private int sectionsReadBySync() {
        device.getLog().clear();
        NetworkManager.getInstance().syncEpg();
        waitFor(() -> device.getLog().toString().contains("Method=QueryDataBaseVersion"));
        system.run(2000);
        return sections();
    }

    private void waitForSections(int count) {
        waitFor(() -> sections() >= count);
        system.run(1000);
    }

    private int sections() {
        int count = 0;
        for (String line : device.getLog()) {
            if (line.contains("Method=GetXmltvSection")) {
                count++;
            }
        }
        return count;
    }

    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            system.run(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
