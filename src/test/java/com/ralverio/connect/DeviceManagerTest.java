/*
 * Runs DeviceManager against a DeviceStandIn that is started before each test and stopped after
 * it. Calls that report through a callback store the result in an AtomicReference, and await waits
 * for it by pumping the main looper. Calls that return a value directly are checked at once. The
 * tests set and advance the device clock themselves, so schedule states depend only on the test's
 * own steps.
 */
package com.ralverio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralverio.connect.model.BoardInfo;
import com.ralverio.connect.model.Record;
import com.ralverio.connect.model.Setup;
import com.ralverio.connect.model.VBoxDevice;
import com.vboxstandin.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DeviceManager calls, as the app makes them, against the device stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceManagerTest {

    private DeviceStandIn device;
    private DeviceManager manager;

    @Before
    public void setUp() throws Exception {
        device = new DeviceStandIn().start(0);
        // The manager is built for the port that getPort reports, so no test fixes a port number.
        manager = VBoxConnect.getManagerForDevice(VBoxDevice.createForm("127.0.0.1:" + device.getPort()));
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** Runs the main looper (where Retrofit delivers callbacks) until the result arrives. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // This polls up to 1000 times with 10 ms sleeps, about 10 seconds, so a callback that
        // never fires fails the assert instead of hanging. A null result counts as not yet
        // arrived.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            // Idling runs any callback already posted to the main looper, and the sleep gives the
            // request time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply from the device", result.get());
        return result.get();
    }

    @Test
    public void deviceSetupReadsChannelCountAndVersionThatFollowChannelChanges() throws Exception {
        AtomicReference<Setup> setup = new AtomicReference<>();
        manager.checkDeviceSetup((status, data) -> setup.set(data));
        await(setup);
        // Five is the channel count the server starts with.
        assertEquals(5, setup.get().getDeviceChannelsCount());
        assertEquals("DVBT2", setup.get().getBoardConfiguration().getCurrentBoardRFType());

        device.addChannel("ch6", "New Six", "TV", "Free", "6", "Six News");
        // This call returns directly, so it sees the sixth channel at once. The channels database
        // version must also differ from the one read before the change.
        assertEquals(6, manager.queryXmlTvNumOfChannels());
        assertNotEquals(setup.get().getDeviceDatabaseVersion().channelsVersion,
                manager.requestDatabaseVersion().channelsVersion);
    }

    @Test
    public void boardInfoCarriesTheNameSetOnTheDevice() throws Exception {
        AtomicReference<Boolean> named = new AtomicReference<>();
        // named becomes true only on a null status. A failure stores false, which still ends await
        // and then fails assertTrue.
        manager.setDeviceName("Kitchen", status -> named.set(status == null));
        assertTrue(await(named));

        AtomicReference<BoardInfo> boardInfo = new AtomicReference<>();
        manager.queryBoardInfo((status, data) -> boardInfo.set(data));
        await(boardInfo);
        assertEquals("Kitchen", boardInfo.get().deviceName);
        assertTrue(boardInfo.get().isQuickSetupSupported());
    }

    @Test
    public void scheduledProgrammeIsListedRecordedAndDeleted() throws Exception {
        device.setClock("20261216180000");
        AtomicReference<String> time = new AtomicReference<>();
        manager.querySystemTime((status, data) -> time.set(data));
        // the app appends the device's zone (the last 5 characters of its time) to schedule times
        String zone = await(time).substring(time.get().length() - 5);

        AtomicReference<Integer> recordId = new AtomicReference<>();
        // The start time is the 14-digit time plus the device's zone, three hours after the clock
        // set above. false asks for a single recording, unlike the series request in the next
        // test.
        manager.scheduleProgramRecord("ch1", "Quiz Hour", "20261216210000" + zone, false, (status, id) -> recordId.set(id));
        await(recordId);

        List<Record> records = manager.getRecordsList();
        assertEquals(1, records.size());
        assertEquals(recordId.get(), records.get(0).getRecordId());
        assertEquals("scheduled", records.get(0).getState());
        assertEquals("Quiz Hour", records.get(0).getProgrammeTitle().getValue());

        // After advanceClock(4 * 60), the programme is expected to be recorded and to have a URL
        // on the local server.
        device.advanceClock(4 * 60);
        Record recorded = manager.getRecordsList().get(0);
        assertEquals("recorded", recorded.getState());
        assertTrue(recorded.getUrl().startsWith("http://127.0.0.1:"));

        AtomicReference<Integer> deleted = new AtomicReference<>();
        // deleted is 1 on a null status and 0 otherwise, so a failure still ends await and fails
        // the assert.
        manager.deleteRecord(recordId.get(), (status, id) -> deleted.set(status == null ? 1 : 0));
        assertEquals(1, (int) await(deleted));
        assertTrue(manager.getRecordsList().isEmpty());
    }

    @Test
    public void cancellingASeriesDropsItsScheduledEpisodes() throws Exception {
        device.setClock("20261216180000");
        AtomicReference<Integer> recordId = new AtomicReference<>();
        // a series recording by CRID: every "Drama Street" on ch2 in the guide
        manager.scheduleProgramRecord("ch2", "Drama Street", "20261216210000+0000", true, (status, id) -> recordId.set(id));
        await(recordId);
        List<Record> episodes = manager.getRecordsList();
        // More than one entry shows that the series request took in several guide programmes.
        assertTrue(episodes.size() > 1);
        // The first episode's series ID stands for all of them. It is parsed to an int because
        // cancelRecording takes a number.
        String seriesId = episodes.get(0).getSeriesId();

        AtomicReference<Integer> cancelled = new AtomicReference<>();
        // cancelRecording is given the series ID, not a record ID, and afterwards no episode may
        // remain.
        manager.cancelRecording(Integer.parseInt(seriesId), (status, id) -> cancelled.set(id));
        await(cancelled);
        assertTrue(manager.getRecordsList().isEmpty());
    }
}
