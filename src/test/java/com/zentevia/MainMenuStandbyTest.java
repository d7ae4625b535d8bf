package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.StandbyDialog;
import com.zentevia.fragments.menus.exit.ExitMenuFragment;
import com.zentevia.fragments.menus.main.MainMenuFragment;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The main menu on live TV (MENU key): the update badge, mute, and the exit menu with standby of the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class MainMenuStandbyTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    private MainActivity activity;

    @After
    public void stopDevice() {
        // the app's broadcasts outlive a test: a later test must not reach this test's activities
        for (Activity open; (open = system.foreground()) != null; system.run(100)) {
            open.finish();
        }
        device.stop();
        // Ends the app's process so that nothing from it reaches the next test.
        AndroidSystem.endProcess();
    }

    @Test
    public void standbyFromTheExitMenuPutsTheDeviceInStandbyAndExits() throws Exception {
        device.start(0);
        connectAndOpenExitMenu();

        // Standby opens a StandbyDialog as a child fragment of the exit menu, which is why it is
        // looked up through the exit menu's child fragment manager.
        activity.findViewById(R.id.menu_exit_standby_btn).performClick();
        system.run(200);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ExitMenuFragment.TAG)
                .getChildFragmentManager().findFragmentByTag(StandbyDialog.TAG));
        // the countdown of the standby dialog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Once the countdown is done, waits at most 50 times 100 ms for the app to send standby
        // and close, and stops early once the activity is destroyed.
        for (int i = 0; i < 50 && !activity.isDestroyed(); i++) {
            system.run(100);
        }

        assertTrue(device.getLog().toString().contains("Method=EnterStandbyMode"));
        assertTrue(device.isInStandby());
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void standbyCountdownWaitsWhileTheAppIsLeft() throws Exception {
        device.start(0);
        connectAndOpenExitMenu();
        activity.findViewById(R.id.menu_exit_standby_btn).performClick();
        system.run(200);

        // The dialog's confirm button is the one that cancels, and its label carries the number of
        // seconds left.
        TextView cancel = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm);
        String left = cancel.getText().toString();
        // Out of the app, 16 s of main looper time, the span after which the first test's
        // countdown had ended, must neither put the device in standby nor change the label.
        system.leaveApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(device.isInStandby());
        assertEquals(left, cancel.getText().toString());

        // back in the app the countdown goes on
        system.returnToApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Takes only the digits of the label; if it ends in "(10)", one second after returning it
        // must end in "(9)".
        int count = Integer.parseInt(left.replaceAll("\\D", ""));
        assertTrue(cancel.getText().toString().endsWith("(" + (count - 1) + ")"));
    }

    @Test
    public void standbyWhileARecordingRunsAsksFirst() throws Exception {
        device.start(0);
        device.control("StartRecord&ChannelID=ch2");
        connectAndOpenExitMenu();

        activity.findViewById(R.id.menu_exit_standby_btn).performClick();
        system.run(300);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_msg_standby_recording_is_running),
                ((TextView) dialog.findViewById(R.id.dialog_txt_message)).getText().toString());
        // Asking about the recording comes first: no StandbyDialog exists yet and the device stays
        // awake.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ExitMenuFragment.TAG)
                .getChildFragmentManager().findFragmentByTag(StandbyDialog.TAG));
        assertFalse(device.isInStandby());
    }

    @Test
    public void menuShowsTheUpdateBadgeAndMuteTogglesAndIsSaved() throws Exception {
        device.setHasUpdate(true);
        device.start(0);
        connect();
        pressMenu();
        // The settings button must have been drawn from the drawable with the notification mark.
        assertEquals(R.drawable.btn_settings_with_notification,
                shadowOf(activity.findViewById(R.id.menu_main_btn_settings).getBackground()).getCreatedFromResId());
        TextView muteText = activity.findViewById(R.id.menu_main_text_mute);
        assertEquals(activity.getString(R.string.main_menu_text_mute), muteText.getText().toString());

        // After each click the label offers the opposite action and the saved mute setting
        // follows, so two clicks bring back the first state.
        activity.findViewById(R.id.menu_main_btn_mute).performClick();
        assertEquals(activity.getString(R.string.main_menu_text_unmute), muteText.getText().toString());
        assertTrue(VBoxApp.getSettingsManager().isMuteEnabled());

        activity.findViewById(R.id.menu_main_btn_mute).performClick();
        assertEquals(activity.getString(R.string.main_menu_text_mute), muteText.getText().toString());
        assertFalse(VBoxApp.getSettingsManager().isMuteEnabled());
    }

    private void connectAndOpenExitMenu() throws Exception {
        connect();
        pressMenu();
        // The apps button of the main menu leads to the exit menu.
        activity.findViewById(R.id.menu_main_btn_apps).performClick();
        system.run(300);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ExitMenuFragment.TAG));
    }

    private void pressMenu() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        system.run(300);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MainMenuFragment.TAG));
    }

    /** The first start: the stand-in's address typed in, until live TV plays the first channel. */
    private void connect() throws Exception {
        activity = DeviceSelection.connectToLiveTv(system, device);
        system.run(500);
    }
}
