/*
 * Tests the app's UPnP paths through UpnpNetwork. Before each test a DeviceStandIn is started and
 * the leanback feature is declared. One test lets UpnpNetwork announce the device's media server
 * and picks it in device selection. Another swipes across live TV to list renderers, casts to
 * "Bedroom TV" and swipes back to stop. Two more make the search find nothing or fail and check
 * the dialog that follows. Waiting is done by advancing AndroidSystem in 100 ms steps, and dialog
 * contents are read with the recursive texts helper.
 */
package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.run.AndroidSystem;
import com.zentevia.run.UpnpNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * UPnP on the local network (UpnpNetwork): the device's media server in device selection, casting the
 * channel to a renderer and stopping it by swipes, and what shows when no renderer answers or the
 * search cannot be sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class UpnpTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    // Only the tests that start UpnpNetwork set this, which is why exit checks for null.
    private UpnpNetwork network;

    @Before
    public void startDevice() throws Exception {
        device.start(0);
        // Declares the leanback feature to the package manager before any test launches an
        // activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
    }

    @After
    public void exit() {
        system.foreground().finish();
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
        if (network != null) {
            network.stop();
        }
        // The search behaviour set by searchNowhere or searchFails is held statically, so it is
        // cleared here to keep it out of the next test.
        UpnpNetwork.clearSearch();
    }

    @Test
    public void deviceFoundByUpnpIsListedWithItsIconAndChosenForLiveTv() throws Exception {
        network = UpnpNetwork.start(device, false);
        Activity activity = system.launch();
        ListView list = activity.findViewById(R.id.list_upnp_devices);
        // Waits for the first row and also for its icon drawable, since the icon may be filled in
        // after the row.
        waitFor(() -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.list_item_icon)).getDrawable() != null);

        View row = list.getChildAt(0);
        assertEquals("Living Room Tuner [Local Device]", ((TextView) row.findViewById(R.id.list_item_tv)).getText().toString());
        // Clicking the row chooses the device. A later stream request for ch1 shows that live TV
        // started on it.
        list.performItemClick(row, 0, 0);
        waitFor(() -> device.getLog().toString().contains("/stream?ChannelID=ch1"));
        assertEquals(UpnpNetwork.SERVER_UDN, VBoxConnect.getDeviceManager().getCurrentDevice().getUdn());
        assertEquals("http://127.0.0.1", VBoxConnect.getDeviceManager().getCurrentDevice().getBaseUrl());
    }

    @Test
    public void swipesCastTheChannelToTheChosenRendererAndStopIt() throws Exception {
        network = UpnpNetwork.start(device, false);
        MainActivity activity = DeviceSelection.connectToLiveTv(system, device);

        // A swipe of +300 px opens the renderer dialog, whose list must hold only "Bedroom TV".
        // The -300 px swipe below stops the cast.
        swipe(activity, 300);
        ListView renderers = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals(Arrays.asList("Bedroom TV"), texts(renderers));
        renderers.performItemClick(renderers.getChildAt(0), 0, 0);
        // Each waitFor allows up to 10 s for the renderer to log the action.
        waitFor(() -> network.renderer.getLog().toString().contains("Play"));
        swipe(activity, -300);
        waitFor(() -> network.renderer.getLog().toString().contains("Stop"));

        List<String> actions = new ArrayList<>(network.renderer.getLog());
        // Drops the discovery (M-SEARCH) and description (GET) lines, so that only the transport
        // actions remain, in the order the renderer received them.
        actions.removeIf(l -> l.startsWith("M-SEARCH") || l.startsWith("GET"));
        assertEquals(Arrays.asList(
                "SetAVTransportURI InstanceID=0 CurrentURI=" + device.getBaseUrl() + "/stream?ChannelID=ch1 CurrentURIMetaData=",
                "Play InstanceID=0 Speed=1",
                "Stop InstanceID=0"), actions);
    }

    @Test
    public void castWithNoRendererFoundSaysSo() throws Exception {
        UpnpNetwork.searchNowhere();
        MainActivity activity = DeviceSelection.connectToLiveTv(system, device);

        swipe(activity, 300);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Searches the whole dialog view tree, because the message may sit in any nested TextView.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("No media players found on the network."));
    }

    @Test
    public void failedSearchIsReportedAndTheAddressAskedFor() throws Exception {
        UpnpNetwork.searchFails();
        system.launch();
        system.run(500);

        // The error is read as an AlertDialog so its positive button can be pressed.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(error.getWindow().getDecorView()).contains("UPnP error"));
        // Confirming the UPnP error must lead to the "No device found" dialog.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        system.run(100);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No device found"));
    }

    /** A finger moving dx pixels across the middle of the screen in 100 ms. */
    private void swipe(Activity activity, float dx) {
        View window = activity.getWindow().getDecorView();
        float x = window.getWidth() / 2f;
        float y = window.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        // Sends eleven events 10 ms apart: DOWN at the centre, nine MOVEs and an UP. For example,
        // dx=300 advances 30 px per step and ends 300 px right of the centre.
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(downTime, downTime + step * 10, action, x + dx * step / 10, y, 0);
            activity.dispatchTouchEvent(event);
            // Returns the event to the pool once it has been dispatched, since obtain takes it
            // from there.
            event.recycle();
        }
        // Gives the app 700 ms to react, so a dialog opened by the gesture is showing when the
        // caller looks.
        system.run(700);
    }

    private void waitFor(BooleanSupplier condition) {
        // At most 100 steps of 100 ms, so about 10 s before "timed out" fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            system.run(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    // Collects the text of every TextView under the view, depth-first in child order. Views that
    // are neither TextView nor ViewGroup add nothing.
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
