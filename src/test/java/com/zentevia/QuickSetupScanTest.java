/*
 * Tests the quick setup wizard's channel and guide scan through QuickSetupSteps against the
 * device. Each test marks the device unconfigured so the wizard opens, then walks through name,
 * location and tuner into the scan. It then moves the app clock ahead in 5 s steps until a
 * condition holds. The checks read step titles, actions, buttons, dialog texts and the device's
 * request log. Teardown finishes the activity in front, ends the app process and stops the device.
 */
package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralverio.connect.services.QueryEpgService;
import com.ralverio.connect_quick_setup.ChannelScanFragment;
import com.ralverio.connect_quick_setup.storage.RecordingMediaFragment;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The quick setup's channel and guide scan (VBoxSetupService bound by ChannelScanFragment) against
 * the stand-in, which scans one frequency a poll: the channels found, the channel-backup offer, the
 * guide scan, a scan with no channels and a device that stops answering.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-large-land-television-xhdpi", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class QuickSetupScanTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    // The wizard shares this test's system and device, so clock moves and requests made through it
    // land on the same instances.
    private final QuickSetupSteps wizard = new QuickSetupSteps(system, device);

    @Before
    public void start() throws Exception {
        device.start(0);
        // An unconfigured device makes the app show the not-configured dialog that
        // QuickSetupSteps.open confirms.
        device.setConfigured(false);
    }

    @After
    public void stop() {
        // Assumes an activity is in front; a test that failed before launching would throw here.
        system.foreground().finish();
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void scanListsTheChannelsFoundThenSkipsTheGuideAndContinueStartsTheGuideQuery() {
        wizard.openToScan();
        // The device finds one frequency per poll, so the four channels arrive over several polls;
        // 120 s bounds the wait.
        wizard.skipUntil(() -> wizard.actionTitles().size() >= 4, 120);

        // Dots are dropped so the title matches however many it carries.
        assertEquals("Scanning", wizard.title().replace(".", ""));
        assertEquals(Arrays.asList("1. Channel One", "2. City Two", "3. Sports Live", "4. Docs Channel"),
                wizard.actionTitles());

        wizard.skipUntil(() -> wizard.buttonTitles().contains("Skip"), 200);
        assertEquals("Collecting program guide information", wizard.title().replace(".", ""));
        wizard.click("Skip");
        // Yes confirms skipping the guide collection before Continue is offered.
        wizard.click("Yes");
        List<String> guideStatus = new ArrayList<>();
        // The receiver is registered before Continue so the first status broadcast of the guide
        // query is caught.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                guideStatus.add(intent.getStringExtra(QueryEpgService.SCAN_STATUS));
            }
        }, new IntentFilter(QueryEpgService.ACTION_EPG_SCAN_STATUS));
        wizard.click("Continue");
        // 16 s passes the 15 s at which QueryEpgService first polls the guide detection.
        wizard.skipAhead(16);

        assertTrue(wizard.step() instanceof RecordingMediaFragment);
        // QueryEpgService polls the guide detection 15 s after it starts and reports its short phase first
        assertEquals(QueryEpgService.SCAN_SHORT_PROGRESS, guideStatus.get(0));
    }

    @Test
    public void channelBackupOfferedAfterTheScanIsRestoredBeforeTheGuideScan() throws Exception {
        // a full backup of the configured device holds its channels
        device.setConfigured(true);
        // The backup is made while the device is configured, then configuration is dropped so the
        // scan runs with a channel backup present.
        device.control("CreateBackup&Type=Full");
        device.setConfigured(false);
        wizard.openToScan();
        wizard.skipUntil(() -> wizard.dialogTexts().contains("Channels backup found"), 300);

        wizard.click("Yes");
        wizard.skipUntil(() -> wizard.title().equals("Scan finished"), 120);

        // Each of the three requests must appear; these checks don't test their order.
        assertTrue(wizard.logged("Method=StreamerBlockTunerSetFrequency&TunerID=All"));
        assertTrue(wizard.logged("Method=RestoreBackup&Type=Channels&FileName=channels_"));
        assertTrue(wizard.logged("Method=StreamerUnblockTunerSetFrequency&TunerID=All"));
        assertEquals(Arrays.asList("Continue", "Rescan"), wizard.buttonTitles());
    }

    @Test
    public void scanWithNoChannelsSaysSoAndRescanScansAgain() {
        device.setNothingOnAir();
        wizard.openToScan();
        wizard.skipUntil(() -> wizard.dialogTexts().contains("No channels found"), 300);

        wizard.click("Rescan");

        // One RunScan for the first scan and one for Rescan.
        assertEquals(2, count("Method=RunScan"));
        assertTrue(wizard.step() instanceof ChannelScanFragment);
    }

    @Test
    public void deviceThatStopsAnsweringIsRetriedOnceThenOffersRetry() throws Exception {
        wizard.openToScan();
        // The port is kept so the device restarts on the same one, and the app's saved address
        // reaches it again.
        int port = device.getPort();
        device.stop();
        wizard.skipUntil(() -> wizard.dialogTexts().contains("Device not connected"), 60);

        device.start(port);
        wizard.click("Retry");

        assertEquals("Scanning", wizard.title().replace(".", ""));
        assertTrue(wizard.logged("Method=GetScanStatus"));
    }

    private int count(String request) {
        // With a limit of -1 split keeps trailing empty parts, so n matches give n + 1 parts: two
        // RunScan requests split into 3, giving 2. The request text is used as a regular
        // expression.
        return device.getLog().toString().split(request, -1).length - 1;
    }
}
