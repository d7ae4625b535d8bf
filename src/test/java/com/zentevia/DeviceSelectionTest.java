package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDevice;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.LiveTV;
import com.zentevia.fragments.UPnPBrowser;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Device selection: the manual address checked before any request, tried over HTTPS once more when
 * plain HTTP fails, remembered for the next start together with the saved remote device, and the
 * UDP question for an XLV board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class DeviceSelectionTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    private String address;

    @Before
    public void startDevice() throws Exception {
        device.start(0);
        address = device.getBaseUrl().substring("http://".length());
        // Set before any test launches the app, so every test in this class takes the TV path
        // through device selection.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
    }

    @After
    public void stopDevice() {
        // the app's broadcasts outlive a test: a later test must not reach this test's activities
        for (Activity activity; (activity = system.foreground()) != null; system.run(100)) {
            // finish only asks the activity to close; the loop step runs the system for 100 ms so
            // it closes and foreground then returns the next activity or null.
            activity.finish();
        }
        device.stop();
    }

    // The extra second after Connect lets the address check and the first requests, toasts or
    // dialogs happen before a test asserts.
    private MainActivity connect(String typed) {
        MainActivity activity = DeviceSelection.connect(system, typed);
        system.run(1000);
        return activity;
    }

    // Polls at most 100 rounds of 100 ms, ten seconds of simulated time; on failure the assertion
    // message is the whole log, showing which requests did arrive.
    private void waitFor(String request) {
        for (int i = 0; i < 100 && !device.getLog().toString().contains(request); i++) {
            system.run(100);
        }
        assertTrue(device.getLog().toString(), device.getLog().toString().contains(request));
    }

    @Test
    public void invalidAddressShowsTheAlertAndAsksNoDevice() {
        MainActivity activity = connect("nonsense");

        assertEquals(activity.getString(R.string.alert_invalid_address), ShadowToast.getTextOfLatestToast());
        assertFalse(device.getLog().toString().contains(DeviceStandIn.CONTROL_PATH));
        // The app stays on device selection instead of moving on to live TV.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof UPnPBrowser);
    }

    @Test
    public void unreachableAddressIsTriedOverHttpsOnceMore() throws Exception {
        // a listener that closes every connection: it records whether a plain request or a TLS
        // handshake (first byte 0x16) came in
        List<Integer> firstBytes = new CopyOnWriteArrayList<>();
        try (ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // Accepts until the try block closes the listener; accept then throws and the thread
            // returns.
            Thread accepting = new Thread(() -> {
                while (true) {
                    try (Socket socket = listener.accept()) {
                        // Only the first byte of each connection is kept (-1 if the peer sends
                        // nothing); closing the socket right after makes each attempt fail.
                        firstBytes.add(socket.getInputStream().read());
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            // A daemon thread cannot keep the JVM running if it is still blocked in accept.
            accepting.setDaemon(true);
            accepting.start();
            connect("127.0.0.1:" + listener.getLocalPort());
            // Waits at most five seconds of simulated time for a showing dialog, by which point
            // both attempts have failed.
            for (int i = 0; i < 50 && (ShadowDialog.getLatestDialog() == null
                    || !ShadowDialog.getLatestDialog().isShowing()); i++) {
                system.run(100);
            }
        }

        // A plain HTTP GET request line starts with the byte 'G'.
        assertTrue(firstBytes.contains((int) 'G'));
        assertTrue(firstBytes.contains(0x16));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message names the host without its port.
        assertTrue(message.getText().toString().startsWith("Unable to connect to \"127.0.0.1\""));
    }

    @Test
    public void nextStartShowsTheLastAddressAndTheRemoteDevice() {
        device.setRemoteHttpPort(device.getPort());
        MainActivity first = connect(address);
        waitFor("/stream?ChannelID=ch1");
        first.finish();
        // 300 ms lets the first activity's destruction run before the second launch.
        system.run(300);

        MainActivity second = (MainActivity) system.launch();
        system.run(300);
        assertTrue(second.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof UPnPBrowser);
        // The address field is filled with the last typed address.
        assertEquals(address, ((EditText) second.findViewById(R.id.edit_manual_address)).getText().toString());
        ListView list = second.findViewById(R.id.list_upnp_devices);
        // Position 0 of the device list holds the saved remote device.
        VBoxDevice remote = (VBoxDevice) list.getAdapter().getItem(0);
        assertEquals("Remote Device", remote.getName());
        // Clearing the log makes waitFor match only the stream request made after choosing the
        // remote device, not the first session's.
        device.getLog().clear();
        list.performItemClick(null, 0, 0);
        waitFor("/stream?ChannelID=ch1");

        assertTrue(second.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof LiveTV);
        // The device chosen in the list becomes the app's current device.
        assertEquals(remote, VBoxConnect.getDeviceManager().getCurrentDevice());
    }

    @Test
    public void xlvBoardIsAskedAboutUdpMode() {
        // This product type makes the app ask the UDP question after connecting.
        device.setProductType("XLV-2T");
        connect(address);

        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_msg_xlv_ask_run_udp_mode),
                ((TextView) question.findViewById(R.id.dialog_txt_message)).getText().toString());
        // Confirming answers yes; live TV then requests the first channel's stream.
        question.findViewById(R.id.dialog_btn_confirm).performClick();
        waitFor("/stream?ChannelID=ch1");

        assertTrue(VBoxConnect.getDeviceManager().getCurrentDevice().isUdpMode());
    }
}
