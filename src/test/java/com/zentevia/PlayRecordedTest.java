package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.LiveTV;
import com.zentevia.fragments.PlayRecorded;
import com.zentevia.fragments.PlayRecordedControls;
import com.zentevia.fragments.schedule.Schedule;
import com.zentevia.managers.ProgramManager;
import com.zentevia.media.VLCPlayer;
import com.zentevia.media.VboxMediaManager;
import com.zentevia.objects.UserSettings;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Recorded playback (My Zone › Recordings › Play): the record's stream in the player, pause, fast
 * forward and rewind, restart, the saved position with its resume dialog and the end of the record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class PlayRecordedTest {

    // The length of the record that start() adds, passed to getPosition in the internal player
    // test.
    private static final long THREE_MINUTES = 180_000;

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    private MainActivity activity;
    private int recordId;

    @After
    public void stopDevice() {
        system.foreground().finish();
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void playsTheRecordWithTrickPlayAndResumesWhereItWasLeft() throws Exception {
        startAndPlay();
        // The stream URL is also the key of the saved position in the activity's preferences.
        String url = device.getBaseUrl() + "/recordings/" + recordId + ".ts";
        assertTrue(device.getLog().contains("GET /recordings/" + recordId + ".ts"));
        // The record counts as watched as soon as its playback has started.
        assertTrue(ProgramManager.getInstance().getWatchedRecords().contains(recordId));

        // DPAD_CENTER pauses the playback.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player().isPlaying());
        // Each DPAD_RIGHT raises the forward speed; after two the label reads >>x4.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(">>x4", text(R.id.recorded_txt_progress));
        long before = player().getPosition(0);
        system.run(2000);
        // two ticks of 4 s each, not the 2 s of playing
        assertTrue(player().getPosition(0) - before >= 7000);
        // DPAD_CENTER ends the fast forward, clears the label and goes back to normal play.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("", text(R.id.recorded_txt_progress));
        assertTrue(player().isPlaying());

        // Two BACK presses are needed before the dialog that asks to stop watching shows.
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        confirm(R.string.dialog_msg_exit_watching_recording);
        long saved = activity.getPreferences(Context.MODE_PRIVATE).getLong(url, 0);
        // Confirming stores the position; the fast forward alone moved it by at least 7 s.
        assertTrue(saved >= 8000);
        assertNotNull(fragment(LiveTV.TAG));
        assertNotNull(fragment(Schedule.TAG));

        clickPlay();
        confirm(R.string.dialog_msg_schedule_recorded_ask_resume);
        waitForPlaying();
        // Resuming starts at the saved position or later.
        assertTrue(player().getPosition(0) >= saved);
    }

    @Test
    public void theEndOfTheRecordReturnsToLiveTvAndForgetsThePosition() throws Exception {
        startAndPlay();
        String url = device.getBaseUrl() + "/recordings/" + recordId + ".ts";
        // A saved position, so the test can see the end of the record erase it.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putLong(url, 1000).apply();

        forwardToTheEnd();

        // getLong gives 0 when nothing is stored, so this holds whether the key was removed or set
        // to 0.
        assertEquals(0, activity.getPreferences(Context.MODE_PRIVATE).getLong(url, 0));
        assertNull(fragment(PlayRecorded.TAG));
        assertNotNull(fragment(LiveTV.TAG));
        assertNotNull(fragment(Schedule.TAG));
    }

    @Test
    public void theInternalPlayerPlaysTheRecordInItsTimeAndEndsAtItsEnd() throws Exception {
        // the player a phone has by default (Settings › Player › Internal on a TV)
        start();
        // Set after connecting but before play(), so the record is played by the internal player.
        VBoxApp.getSettingsManager().getUserSettings().setDefaultPlayer(UserSettings.PLAYER_INTERNAL);
        play();
        // The VLCPlayer is read by reflection from the manager's field named "player".
        assertTrue(ReflectionHelpers.getField(player(), "player") instanceof VLCPlayer);
        system.run(3000);
        long played = player().getPosition(THREE_MINUTES);
        // After 3 s of running, the 1 s play() already ran and the waits allow 3 to 6 s.
        assertTrue(played + " ms", played >= 3000 && played <= 6000);

        key(KeyEvent.KEYCODE_DPAD_CENTER);
        long paused = player().getPosition(THREE_MINUTES);
        system.run(2000);
        // While paused, 2 s of running must not move the position.
        assertEquals(paused, player().getPosition(THREE_MINUTES));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        system.run(3000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // 3 s at a raised speed moves the position by at least 5 s.
        assertTrue(player().getPosition(THREE_MINUTES) >= paused + 5000);

        forwardToTheEnd();
        assertNotNull(fragment(LiveTV.TAG));
    }

    @Test
    public void restartPlaysFromTheBeginningAndRewindStopsThere() throws Exception {
        startAndPlay();
        system.run(3000);

        // DPAD_DOWN pauses and asks whether to restart.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(player().isPlaying());
        confirm(R.string.dialog_msg_record_restart_media);
        assertTrue(player().isPlaying());
        // After the confirm, 1000 ms of playing from the start leaves the position under 2.5 s.
        assertTrue(player().getPosition(0) < 2500);

        system.run(3000);
        // One DPAD_LEFT rewinds at x2.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("<<x2", text(R.id.recorded_txt_progress));
        system.run(3000);
        // at 0 the rewind ends by itself and normal play goes on, with its sound
        assertEquals("", text(R.id.recorded_txt_progress));
        assertTrue(player().isPlaying());
        // The ExoPlayer is read by reflection: the manager's "player" field, then its "exoPlayer"
        // field.
        SimpleExoPlayer exoPlayer = ReflectionHelpers.getField(ReflectionHelpers.getField(player(), "player"), "exoPlayer");
        assertEquals(1f, exoPlayer.getVolume(), 0f);
    }

    /** A finished 3-minute record on the stand-in; live TV, then Main menu › My Zone › Recordings › Play. */
    private void startAndPlay() throws Exception {
        start();
        play();
    }

    private void start() throws Exception {
        device.start(0);
        // Three minutes long, on ch2, and its id is kept for the URL and log checks.
        recordId = device.addRecorded("ch2", "Old Film", 3);
        activity = DeviceSelection.connectToLiveTv(system, device);
    }

    private void play() {
        // 500 ms for live TV to settle before MENU.
        system.run(500);
        key(KeyEvent.KEYCODE_MENU);
        activity.findViewById(R.id.menu_main_btn_my_zone).performClick();
        system.run(300);
        activity.findViewById(R.id.menu_main_zone_btn_recordings).performClick();
        clickPlay();
        waitForPlaying();
        // The controls fragment shows along with the playback.
        assertNotNull(fragment(PlayRecordedControls.TAG));
        system.run(1000);
        // the record plays on: it ends, with its dialog, only at its end
        assertTrue(player().isPlaying());
    }

    /** x60: three minutes of record in three seconds, to its end and the dialog that tells it. */
    private void forwardToTheEnd() {
        // Forgetting any earlier dialog lets the loop below wait for the new one only.
        ShadowDialog.reset();
        for (int i = 0; i < 6; i++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // Up to 80 times 100 ms, 8 s in all, for the end dialog to show.
        for (int i = 0; i < 80 && ShadowDialog.getLatestDialog() == null; i++) {
            system.run(100);
        }
        confirm("Your recorded program has finished.");
    }

    private void clickPlay() {
        ListView list = null;
        // Up to 50 tries of 100 ms for the recordings list to fill, then Play on its first row.
        for (int i = 0; i < 50 && (list == null || list.getChildCount() == 0); i++) {
            system.run(100);
            list = activity.findViewById(R.id.schedule_recorded_list);
        }
        list.getChildAt(0).findViewById(R.id.schedule_play_recorded).performClick();
        system.run(300);
    }

    private void waitForPlaying() {
        // Waits until the PlayRecorded fragment exists and the player is not released and playing;
        // the fragment check comes first in the condition.
        for (int i = 0; i < 50 && !(fragment(PlayRecorded.TAG) != null && !player().isReleased() && player().isPlaying()); i++) {
            system.run(100);
        }
        assertTrue(player().isPlaying());
    }

    /** Presses the confirm button of the dialog showing the given message. */
    private void confirm(int message) {
        confirm(activity.getString(message));
    }

    // The message is checked first, so the wrong dialog fails here instead of being confirmed.
    private void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_txt_message)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        // Forgetting the dialog means the next confirm cannot press this one again.
        ShadowDialog.reset();
        system.run(1000);
    }

    private static VboxMediaManager player() {
        return VboxMediaManager.getInstance();
    }

    private androidx.fragment.app.Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Key down and up, then 300 ms for the app to act on it.
    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        system.run(300);
    }
}
