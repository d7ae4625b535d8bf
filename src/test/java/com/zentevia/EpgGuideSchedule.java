package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoto.R;
import com.ralverio.connect.tasks.FetchGeoLocationTask;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.fragments.guide.CustomLinearLayout;
import com.zentevia.fragments.guide.EPGfragment;
import com.zentevia.fragments.guide.EpgProgramMenu;
import com.zentevia.managers.ChannelManager;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.TimeZone;

/**
 * Record and remind from the guide's embedded program menu on a TV, each in a test class of its own
 * (its own process): the app's sync service outlives a test in the same process. Device time 19:10:
 * Channel One runs "Evening Film" 18:30-20:00, then "Morning News" 20:00-21:00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-large-land-television-xhdpi", shadows = {AndroidSystem.Binding.class,
        AndroidSystem.Jobs.class, AndroidSystem.Clock.class})
abstract class EpgGuideSchedule {

    /** The cell's indicator image (SyncDataAsyncTask.IMAGE_VIEW_ID). */
    static final int MARK = 999;

    final DeviceStandIn device = new DeviceStandIn();
    final AndroidSystem system = new AndroidSystem();
    // Both set by openGuideOnTheCurrentProgramme; press, text and the subclasses' steps use them
    // only after it runs.
    MainActivity activity;
    EPGfragment guide;

    @Before
    public void useDeviceTimeZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void stopDevice() {
        // Each finish takes effect during the 100 ms run of the loop step, until no activity is in
        // the foreground.
        for (Activity open; (open = system.foreground()) != null; system.run(100)) {
            open.finish();
        }
        device.stop();
        AndroidSystem.endProcess();
    }

    /** Live TV on Channel One, then MENU › Guide; the focus is on Channel One's current programme. */
    CustomLinearLayout openGuideOnTheCurrentProgramme() throws Exception {
        device.setClock("20261216191000");
        device.setMediaPresent(true);
        device.start(0);
        FetchGeoLocationTask.geoLocationUrl = device.getBaseUrl() + "/geo";
        activity = DeviceSelection.connectToLiveTv(system, device);
        // Up to three seconds for the current channel index to settle at 1 before the guide opens.
        for (int i = 0; i < 30 && ChannelManager.getInstance().getCurrentIndex() != 1; i++) {
            system.run(100);
        }
        system.run(500);
        VBoxApp.getSettingsManager().getUserSettings().setGuideDuration(1);

        press(KeyEvent.KEYCODE_MENU);
        activity.findViewById(R.id.menu_main_btn_guide).performClick();
        system.run(300);
        guide = (EPGfragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        // On the TV path the embedded program menu appears as a child fragment once the grid is
        // built; waits up to 15 seconds.
        for (int i = 0; i < 150 && guide.getChildFragmentManager().findFragmentByTag(EpgProgramMenu.TAG) == null; i++) {
            system.run(100);
        }
        // Then up to three seconds for a programme cell to take the focus.
        for (int i = 0; i < 30 && !(guide.getView().findFocus() instanceof CustomLinearLayout); i++) {
            system.run(100);
        }
        CustomLinearLayout cell = (CustomLinearLayout) guide.getView().findFocus();
        // At 19:10 Channel One's current programme is Evening Film (18:30-20:00); every subclass
        // starts from this cell.
        assertEquals("Evening Film", cell.getProgram().getTitle());
        return cell;
    }

    void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        system.run(100);
    }

    // Reads a label in the activity by its id; the view must be a TextView.
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Checks both that the mark is shown and that its image came from the given resource, so a
    // mark of the wrong kind fails.
    static void assertMark(CustomLinearLayout cell, int drawable) {
        ImageView mark = cell.findViewById(MARK);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(drawable, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    // Index of the first log entry that contains the request as a substring, or -1 when none does;
    // callers compare it with 0.
    static int indexOf(List<String> log, String request) {
        for (int i = 0; i < log.size(); i++) {
            if (log.get(i).contains(request)) {
                return i;
            }
        }
        return -1;
    }

    // The cursor is closed by the try block; NoProgramsAvailableException counts as no reminders,
    // so it and an empty cursor both give 0.
    static int reminderCount() {
        try (Cursor reminders = VBoxApp.getDBManager().getProgramReminders()) {
            return reminders.getCount();
        } catch (NoProgramsAvailableException e) {
            return 0;
        }
    }
}
