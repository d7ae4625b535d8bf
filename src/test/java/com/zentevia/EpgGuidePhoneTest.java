package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.quanoto.R;
import com.ralverio.connect.tasks.FetchGeoLocationTask;
import com.vboxstandin.DeviceStandIn;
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
 * The guide on a phone (no television qualifier, no leanback feature): no live preview and no
 * embedded program menu. Device time 19:10: Channel One runs "Evening Film" 18:30-20:00, then
 * "Morning News" 20:00-21:00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-normal-port-xxhdpi", shadows = {AndroidSystem.Binding.class,
        AndroidSystem.Jobs.class, AndroidSystem.Clock.class})
public class EpgGuidePhoneTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    // Set by openGuide; press and the test bodies read it, so they run only after openGuide.
    private MainActivity activity;

    @Before
    public void useDeviceTimeZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void stopDevice() {
        // Each finish takes effect during the 100 ms run of the loop step, after which foreground
        // yields the next activity or null.
        for (Activity open; (open = system.foreground()) != null; system.run(100)) {
            open.finish();
        }
        device.stop();
        AndroidSystem.endProcess();
    }

    @Test
    public void aCellTapOpensTheProgramMenuFullScreen() throws Exception {
        EPGfragment guide = openGuide();
        // On a phone the guide has no program menu among its child fragments.
        assertNull(guide.getChildFragmentManager().findFragmentByTag(EpgProgramMenu.TAG));

        CustomLinearLayout cell = cell(guide, 0, "Evening Film");
        cell.performClick();
        system.run(300);

        // The menu is looked up in the activity's fragment manager, not in the guide's child
        // fragments.
        EpgProgramMenu menu = (EpgProgramMenu) activity.getSupportFragmentManager().findFragmentByTag(EpgProgramMenu.TAG);
        assertTrue(menu.isVisible());
        // Its view's parent is the main frame, so the menu has replaced the whole screen's
        // content.
        assertEquals(R.id.frame_main, ((android.view.View) menu.getView().getParent()).getId());
        assertEquals("Evening Film", ((TextView) menu.getView().findViewById(R.id.epg_program_menu_title)).getText().toString());
        // on a phone the menu's options take the focus at once
        assertTrue(menu.getView().findViewById(R.id.epg_program_menu_btn_watch).isFocused());
    }

    /** A phone worked with a D-pad: the arrow keys move through the grid as on a TV. */
    @Test
    @Config(shadows = AndroidSystem.Remote.class)
    public void theDpadMovesThroughTheGrid() throws Exception {
        EPGfragment guide = openGuide();
        CustomLinearLayout cell = cell(guide, 0, "Evening Film");
        // The focus is put on the cell directly, as a D-pad user would land on it, without a tap.
        cell.requestFocus();

        // Right moves the focus from Evening Film (18:30-20:00) to the next programme in the row,
        // Morning News at 20:00.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        system.run(200);

        assertEquals("Morning News", ((CustomLinearLayout) guide.getView().findFocus()).getProgram().getTitle());
    }

    private EPGfragment openGuide() throws Exception {
        device.setClock("20261216191000");
        device.start(0);
        FetchGeoLocationTask.geoLocationUrl = device.getBaseUrl() + "/geo";
        activity = DeviceSelection.connect(system, device.getBaseUrl().substring("http://".length()));
        // Up to 100 rounds of 100 ms for live TV to request the first channel's stream.
        for (int i = 0; i < 100 && !device.getLog().toString().contains("/stream?ChannelID=ch1"); i++) {
            system.run(100);
        }
        // Up to three more seconds for the current channel index to settle at 1 before the guide
        // is opened.
        for (int i = 0; i < 30 && ChannelManager.getInstance().getCurrentIndex() != 1; i++) {
            system.run(100);
        }
        system.run(500);
        // Set after connecting and before the guide opens, so the grid is built with this
        // duration.
        VBoxApp.getSettingsManager().getUserSettings().setGuideDuration(1);

        // MENU opens the main menu, whose Guide button is pressed next.
        press(KeyEvent.KEYCODE_MENU);
        activity.findViewById(R.id.menu_main_btn_guide).performClick();
        system.run(300);
        EPGfragment guide = (EPGfragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        ListView rows = guide.getView().findViewById(R.id.listViewChannelInfo);
        // The rows have no adapter until the grid is built; waits up to 15 seconds of simulated
        // time.
        for (int i = 0; i < 150 && rows.getAdapter() == null; i++) {
            system.run(100);
        }
        system.run(500);
        return guide;
    }

    // Scans the children of the given row's item for a cell whose programme title equals the given
    // title; a missing title fails with an AssertionError naming title and row instead of
    // returning null.
    private static CustomLinearLayout cell(EPGfragment guide, int row, String title) {
        EPGlistAdapter rows = (EPGlistAdapter) ((ListView) guide.getView().findViewById(R.id.listViewChannelInfo)).getAdapter();
        CustomLinearLayout cells = rows.getItem(row);
        for (int i = 0; i < cells.getChildCount(); i++) {
            CustomLinearLayout cell = (CustomLinearLayout) cells.getChildAt(i);
            if (title.equals(cell.getProgram().getTitle())) {
                return cell;
            }
        }
        throw new AssertionError(title + " not in row " + row);
    }

    private void press(int keyCode) {
        // Down and up are both sent so the key counts as a full press; the 100 ms run lets the app
        // handle it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        system.run(100);
    }
}
