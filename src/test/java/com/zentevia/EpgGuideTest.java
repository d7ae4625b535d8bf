package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanoto.R;
import com.ralverio.connect.tasks.FetchGeoLocationTask;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.LiveTV;
import com.zentevia.fragments.guide.CustomLinearLayout;
import com.zentevia.fragments.guide.EPGfragment;
import com.zentevia.fragments.guide.EPGlistAdapter;
import com.zentevia.fragments.guide.EpgProgramMenu;
import com.zentevia.managers.ChannelManager;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * The guide as a TV user opens it: MENU on live TV, then Guide. The TV screen is 960x540 dp, large,
 * xhdpi, so the app takes its TV path (live preview and embedded program menu).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-large-land-television-xhdpi", shadows = {AndroidSystem.Binding.class,
        AndroidSystem.Jobs.class, AndroidSystem.Clock.class})
public class EpgGuideTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    private MainActivity activity;

    @Before
    public void useDeviceTimeZone() {
        // The stand-in's clock is in UTC; the guide reads hours in the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void stopDevice() {
        // the app's broadcasts outlive a test: a later test must not reach this test's activities
        for (Activity open; (open = system.foreground()) != null; system.run(100)) {
            open.finish();
        }
        device.stop();
        AndroidSystem.endProcess();
    }

    /** Connects to the stand-in by its address and waits for live TV on the first channel. */
    private void startOnLiveTv() throws Exception {
        device.start(0);
        FetchGeoLocationTask.geoLocationUrl = device.getBaseUrl() + "/geo";
        activity = DeviceSelection.connectToLiveTv(system, device);
        // the first sync ends by restoring the current channel; the guide opens on it
        for (int i = 0; i < 30 && ChannelManager.getInstance().getCurrentIndex() != 1; i++) {
            system.run(100);
        }
        system.run(500);
    }

    /** MENU, then the main menu's Guide button; waits until the grid is built. */
    private EPGfragment openGuide() {
        press(KeyEvent.KEYCODE_MENU);
        activity.findViewById(R.id.menu_main_btn_guide).performClick();
        system.run(300);
        EPGfragment guide = (EPGfragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        for (int i = 0; i < 150 && guide.getChildFragmentManager().findFragmentByTag(EpgProgramMenu.TAG) == null; i++) {
            system.run(100);
        }
        // the grid's current programme takes the focus once the loading dialog is gone
        for (int i = 0; i < 30 && !(guide.getView().findFocus() instanceof CustomLinearLayout); i++) {
            system.run(100);
        }
        return guide;
    }

    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        system.run(100);
    }

    /**
     * Device time 00:10 opens the window at 23:30 of the day before (the half hour 30 to 60 minutes
     * earlier) for the days the settings set; the device has no programmes before midnight, so that
     * half hour is "N/A". Without favourites every channel gets a row.
     */
    @Test
    public void windowStartsOnTheHalfHourBeforeDeviceTimeAndGapsAreNotAvailable() throws Exception {
        device.setClock("20261216001000");
        startOnLiveTv();
        VBoxApp.getSettingsManager().getUserSettings().setGuideDuration(1);
        EPGfragment guide = openGuide();
        View view = guide.getView();

        TextView firstTime = (TextView) ((LinearLayout) view.findViewById(R.id.linearLayoutTime)).getChildAt(0);
        assertEquals("23:30", firstTime.getText().toString());
        assertEquals(1, ((LinearLayout) view.findViewById(R.id.linearLayout1)).getChildCount());

        EPGlistAdapter rows = (EPGlistAdapter) ((ListView) view.findViewById(R.id.listViewChannelInfo)).getAdapter();
        assertNotNull(rows);
        assertEquals(ChannelManager.getInstance().getChannels().size(), rows.getCount());
        CustomLinearLayout gap = (CustomLinearLayout) rows.getItem(0).getChildAt(0);
        CustomLinearLayout first = (CustomLinearLayout) rows.getItem(0).getChildAt(1);
        assertEquals("N/A", ((TextView) gap.getChildAt(1)).getText().toString());
        assertEquals(first.getProgram().mStart, gap.getProgram().mStop);
        assertEquals("Morning News", ((TextView) first.getChildAt(1)).getText().toString());
        // The row's last programme in the window is shown too: Evening Film 22:30-00:00.
        CustomLinearLayout row = rows.getItem(0);
        CustomLinearLayout last = (CustomLinearLayout) row.getChildAt(row.getChildCount() - 1);
        assertEquals("Evening Film", ((TextView) last.getChildAt(1)).getText().toString());
    }

    /**
     * Down to the second channel's current programme, OK opens its menu on the embedded program
     * menu, Watch closes the guide and plays that channel in live TV.
     */
    @Test
    public void watchFromTheGuidePlaysThatChannelInLiveTv() throws Exception {
        startOnLiveTv();
        VBoxApp.getSettingsManager().getUserSettings().setGuideDuration(1);
        openGuide();
        assertTrue(activity.findViewById(R.id.epg_frame_live) != null);

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        system.run(200);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 30 && !device.getLog().toString().contains("/stream?ChannelID=ch2"); i++) {
            system.run(100);
        }

        assertTrue(device.getLog().toString().contains("/stream?ChannelID=ch2"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof LiveTV);
        assertEquals("City Two", ChannelManager.getInstance().getCurrentChannel().getDisplayName());
    }
}
