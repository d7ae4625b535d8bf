/*
 * Tests the start-up path where a saved device with wake-on-LAN support does not answer. While the
 * device runs, the test saves it and its support, then stops it and launches the app, which offers
 * to wake it. Confirming sends a packet recorded by the Network shadow. The device is restarted on
 * the same port, and the test checks for one magic packet to port 9, a progress dialog, a
 * QueryBoardInfo request and finally the LiveTV fragment. The order matters: support must be saved
 * before the device stops, and earlier packets are taken first so that only the wake-up is
 * counted.
 */
package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;

import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.common.VBoxAppUpdateChecker;
import com.ralverio.connect.model.VBoxDevice;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.LiveTV;
import com.zentevia.run.AndroidSystem;
import com.zentevia.run.Network;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A saved device that supports wake-on-LAN does not answer at start: the app offers to wake it,
 * sends the magic packet, counts down and goes on to live TV once the device answers again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class, Network.class}, instrumentedPackages = "com.ralverio.connect.tasks.wol")
public class WakeOnLanTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();

    @After
    public void stopDevice() {
        // the app's receivers outlive a test unless its activity is destroyed
        system.foreground().finish();
        system.run(100);
        device.stop();
    }

    @Test
    public void wakeUpSendsTheMagicPacketAndContinuesWhenTheDeviceAnswers() throws Exception {
        device.start(0);
        // Kept so the device can be restarted at the same address once the wake-up is sent.
        int port = device.getPort();
        // Sends the app's update check to the device instead of elsewhere.
        VBoxAppUpdateChecker.appUpdateUrl = device.getBaseUrl() + DeviceStandIn.APP_UPDATE_PATH;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // an earlier run saved the device and its wake-on-LAN support
        VBoxConnect.changeCurrentDevice(VBoxDevice.createForm("127.0.0.1:" + port));
        // The answer arrives asynchronously, so the loop below polls up to 50 times of 100 ms
        // until the support is saved.
        VBoxConnect.getDeviceManager().queryWakeOnLanSupport((status, support) ->
                VBoxApp.getSettingsManager().saveWakeOnLanDeviceInfo(support));
        for (int i = 0; i < 50 && !VBoxApp.getSettingsManager().isWakeOnLanSupported(); i++) {
            system.run(100);
        }
        // With the device down, the app's start-up connection gets no answer and the wake-up
        // dialog is offered.
        device.stop();
        // Discards the packets recorded so far, so the single packet asserted later can only be
        // the wake-up.
        Network.takePackets();

        MainActivity activity = (MainActivity) system.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Polls up to 10 s for the dialog that holds the confirm button, skipping any earlier
        // dialog without one.
        for (int i = 0; i < 100 && (dialog == null || dialog.findViewById(R.id.dialog_btn_confirm) == null); i++) {
            system.run(100);
            dialog = ShadowDialog.getLatestDialog();
        }
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        // the device wakes up
        device.start(port);
        // Runs 1.5 s so the packet is sent, the progress dialog opens and the device is queried
        // again.
        system.run(1500);

        // to the broadcast address of this machine's network, port 9
        List<String> packets = Network.takePackets();
        assertEquals(1, packets.size());
        assertTrue(packets.get(0), packets.get(0).matches("magic packet for 00:1A:2B:3C:4D:5E to .*:9"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(device.getLog().toString().contains("QueryBoardInfo"));
        // Allows up to 15 s for the countdown to finish and live TV to replace the main frame.
        for (int i = 0; i < 150 && !(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof LiveTV); i++) {
            system.run(100);
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof LiveTV);
    }
}
