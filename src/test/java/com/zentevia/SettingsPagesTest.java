/*
 * Robolectric tests, on a large landscape television configuration, that connect to a
 * DeviceStandIn and open a settings page with MENU, the main menu's Settings button and a number
 * of DPAD_DOWN presses. They then drive the page with remote keys through press. The activity
 * field is set by connect or by a test's own DeviceSelection call, and the view helpers read it.
 * Results are checked in the UserSettings held by VBoxApp, in views on screen and in
 * device.getLog(), which waitFor polls. Choices that restart live TV are detected by keeping the
 * earlier LiveTV fragment and comparing instances.
 */
package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.adapters.CircularListAdapter;
import com.zentevia.fragments.LiveTV;
import com.zentevia.fragments.menus.main.MainMenuFragment;
import com.zentevia.fragments.settings.Settings;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Settings (Main menu › Settings) pages Favourites, Player, Transcoding, Remote access and App
 * settings, driven with the remote's keys on the stand-in's five channels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-large-land-television-xhdpi", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class, AndroidSystem.Remote.class})
public class SettingsPagesTest {

    /** Rows below About in the settings list, on a local device (no Transcoding row). */
    private static final int FAVOURITES = 4, PLAYER = 5, REMOTE_ACCESS = 6, APP_SETTINGS = 7;
    /** Transcoding, where the device is not the local one, comes after Player. */
    private static final int TRANSCODING = 6;

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    // Replaced after recreate, so the helpers always read the current MainActivity.
    private MainActivity activity;

    @After
    public void stopDevice() {
        // Runs after each test, even a failed one; the foreground may be an activity other than
        // activity, so it is finished through system.
        system.foreground().finish();
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void favouriteToggleRebuildsTheDrawerWithTheFavouritesOnly() throws Exception {
        openSettingsAt(FAVOURITES);
        // a local device: no transcoding row
        assertFalse(optionTexts().contains(activity.getString(R.string.settings_option_transcoders)));
        // RIGHT enters the page and CENTER toggles the first channel, ch1, out of favourites,
        // which leaves four of the five.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);

        assertEquals("4", text(R.id.favorite_count));
        // The drawer's adapter is circular: with four channels, position 4 returns the same
        // channel as position 0.
        CircularListAdapter drawer = (CircularListAdapter) ((ListView) activity.findViewById(R.id.drawer_channels)).getAdapter();
        Set<String> shown = new HashSet<>();
        // The first four positions are collected in a set, so a size of four proves that no
        // channel repeats within one turn.
        for (int i = 0; i < 4; i++) {
            shown.add(drawer.getItem(i).getChanID());
        }
        assertEquals(4, shown.size());
        assertFalse(shown.contains("ch1"));
        assertEquals(drawer.getItem(0), drawer.getItem(4));
    }

    @Test
    public void theShownPageComesBackWhenTheActivityIsRecreated() throws Exception {
        openSettingsAt(FAVOURITES);

        // recreate returns a new MainActivity, which must replace the field so that text() reads
        // the new window.
        activity = (MainActivity) system.recreate();
        system.run(500);

        // The Favourites title shows that the shown page came back instead of the About page
        // settings open on.
        assertEquals(activity.getString(R.string.settings_favorite_title), text(R.id.settings_screen_title));
    }

    @Test
    public void favouritesStopAtTheLimitOf300() throws Exception {
        connect();
        // 296 more channels, all favourites as the app stores them, then one of them not: 300 favourites
        List<ContentValues> more = new ArrayList<>();
        for (int i = 0; i < 296; i++) {
            ContentValues channel = new ContentValues();
            channel.put("chanID", "extra" + i);
            channel.put("chan_name", "Extra " + i);
            more.add(channel);
        }
        // Together with the five channels this makes 301 rows; unmarking extra0 leaves 300
        // favourites.
        VBoxApp.getDBManager().insertChannelList(more);
        VBoxApp.getDBManager().setChannelFavoriteByChanID("extra0", 0);
        openSettingsFromLiveTv(FAVOURITES);
        ListView list = activity.findViewById(R.id.settings_favorite_list);
        assertEquals("300", text(R.id.favorite_count));

        // At 300, a click on position 5 changes nothing, while a click on position 0 takes one
        // away, so removal still works at the limit.
        list.performItemClick(null, 5, 0);
        assertEquals("300", text(R.id.favorite_count));
        list.performItemClick(null, 0, 0);
        assertEquals("299", text(R.id.favorite_count));
    }

    @Test
    public void internalPlayerWithoutHardwareAccelerationRestartsLiveTvOnVlc() throws Exception {
        openSettingsAt(PLAYER);
        LiveTV before = liveTv();
        // The log is cleared so that waitFor below sees only a stream request made after the
        // change.
        device.getLog().clear();
        // internal player row, its hardware acceleration screen, "disable"
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_CENTER);
        system.run(1000);
        waitFor("/stream?ChannelID=ch1");

        UserSettings settings = VBoxApp.getSettingsManager().getUserSettings();
        assertEquals(UserSettings.PLAYER_INTERNAL, settings.getDefaultPlayer());
        assertFalse(settings.isHwAccelerationEnabled());
        assertNotSame(before, liveTv());
        // player is a private field of VboxMediaManager, read with ReflectionHelpers to see which
        // player class is in use.
        assertTrue(ReflectionHelpers.getField(VboxMediaManager.getInstance(), "player") instanceof VLCPlayer);
    }

    @Test
    public void hardwareAccelerationAlreadyChosenChangesNothingTheOtherChoiceApplies() throws Exception {
        connect();
        UserSettings settings = VBoxApp.getSettingsManager().getUserSettings();
        // The settings are changed after connecting and before the page opens, so the page shows
        // the internal player with acceleration on.
        settings.setDefaultPlayer(UserSettings.PLAYER_INTERNAL);
        settings.setHwAcceleration(true);
        openSettingsFromLiveTv(PLAYER);
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.findViewById(R.id.settings_hw_acceleration_enable_img).isActivated());
        LiveTV before = liveTv();

        // Choosing the option already active keeps the same LiveTV fragment; only the other choice
        // rebuilds it.
        activity.findViewById(R.id.settings_hw_acceleration_enable).performClick();
        system.run(500);
        assertSame(before, liveTv());
        activity.findViewById(R.id.settings_hw_acceleration_disable).performClick();
        system.run(500);
        assertFalse(settings.isHwAccelerationEnabled());
        assertNotSame(before, liveTv());
    }

    @Test
    public void exoPlayerShowsTheClosedCaptionSwitchAndSavesIt() throws Exception {
        connect();
        VBoxApp.getSettingsManager().getUserSettings().setDefaultPlayer(UserSettings.PLAYER_NATIVE);
        openSettingsFromLiveTv(PLAYER);
        View captions = activity.findViewById(R.id.settings_player_exoplayer_closed_caption);
        // The closed caption switch stays hidden while the native player is chosen.
        assertEquals(View.GONE, captions.getVisibility());

        activity.findViewById(R.id.settings_player_exoplayer).performClick();
        // The choice is stored on the click itself, before any system.run.
        assertEquals(UserSettings.PLAYER_EXOPLAYER, VBoxApp.getSettingsManager().getUserSettings().getDefaultPlayer());
        system.run(1000);
        // live TV restarted and closed settings: open the player page again
        openSettingsFromLiveTv(PLAYER);
        captions = activity.findViewById(R.id.settings_player_exoplayer_closed_caption);
        assertEquals(View.VISIBLE, captions.getVisibility());
        LiveTV before = liveTv();
        captions.performClick();
        system.run(1000);
        assertNotSame(before, liveTv());
        assertTrue(VBoxApp.getSettingsManager().getUserSettings().isClosedCaptionEnabled());
    }

    @Test
    public void awayProfileFromTheDeviceIsSavedAndStreamsUseIt() throws Exception {
        // not the loopback address, so not the local device: the device has a transcoder
        device.start("127.0.0.2", 0);
        activity = DeviceSelection.connectToLiveTv(system, device);
        openSettingsFromLiveTv(TRANSCODING);
        // About sits at adapter position 1, so the page reached after TRANSCODING downs is at
        // TRANSCODING + 1.
        assertEquals(activity.getString(R.string.settings_option_transcoders), optionTexts().get(TRANSCODING + 1));
        // the away row, then its profile list
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        system.run(1000);
        ListView profiles = activity.findViewById(R.id.setting_transcoding_profile_list);
        // Four profiles are listed, loaded through a GetTranscodingProfiles request.
        assertEquals(4, profiles.getCount());
        assertTrue(device.getLog().toString().contains("Method=GetTranscodingProfiles"));
        // None, Low, Medium, High: the list opens on None
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // Two DOWNs from None land on Medium; only the away profile is set, and the home one stays
        // empty.
        assertEquals("Medium", VBoxApp.getSettingsManager().getUserSettings().getAwayTranscoding());
        assertEquals("", VBoxApp.getSettingsManager().getUserSettings().getHomeTranscoding());

        // Three BACKs leave settings and CHANNEL_UP moves to ch2, whose stream request must carry
        // Profile=Medium.
        press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_CHANNEL_UP);
        waitFor("/stream?ChannelID=ch2&Profile=Medium");
    }

    @Test
    public void remoteAccessTurnsOnWithItsUrlsThenSecureThenAllOff() throws Exception {
        openSettingsAt(REMOTE_ACCESS);
        device.getLog().clear();
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        system.run(500);
        // Turning remote access on shows the HTTP URL with port 19999.
        assertEquals("VBox url: http://127.0.0.1:19999", text(R.id.remote_access_detail_url));
        // the streaming port keeps the number the device reported before
        assertEquals("Streaming url: http://127.0.0.1:" + device.getPort(), text(R.id.remote_access_detail_url_streaming));

        // DOWN then CENTER turns secure access on, shown with HTTPS port 44443.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        system.run(500);
        assertEquals("VBox secure url: https://127.0.0.1:44443", text(R.id.remote_access_detail_url_secure));
        assertEquals(activity.getString(R.string.settings_secure_access_enabled), text(R.id.remote_access_secure_text));

        // UP then CENTER turns remote access off, and secure access shows as off with it.
        press(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        system.run(500);
        assertEquals(activity.getString(R.string.settings_remote_access_disabled), text(R.id.remote_access_support_text));
        assertEquals(activity.getString(R.string.settings_secure_access_disabled), text(R.id.remote_access_secure_text));
        // The log must hold an ENABLE for each of the three ports and one DISABLE covering all of
        // them.
        String log = device.getLog().toString();
        assertTrue(log.contains("ActionMode=ENABLE&PortType=RemoteAccessHTTP&PortNum=19999"));
        assertTrue(log.contains("ActionMode=ENABLE&PortType=RemoteAccessStreaming&PortNum=55555"));
        assertTrue(log.contains("ActionMode=ENABLE&PortType=RemoteAccessHTTPS&PortNum=44443"));
        assertTrue(log.contains("ActionMode=DISABLE&PortType=AllRemoteAccessPorts"));
    }

    @Test
    public void remoteAccessWithoutPortForwardingSaysNotSupported() throws Exception {
        device.setPortForwardingSupported(false);
        openSettingsAt(REMOTE_ACCESS);
        device.getLog().clear();
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);

        assertEquals(activity.getString(R.string.settings_remote_access_not_supported), text(R.id.remote_access_support_text));
        // Without port forwarding the secure row is hidden, and the cleared log must gain no
        // PortForwarding request.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_remote_access_secure).getVisibility());
        assertFalse(device.getLog().toString().contains("Method=PortForwarding"));
    }

    @Test
    public void appSettingsSaveZappingAndDeviceSelectionAndChangeDeviceShowsTheList() throws Exception {
        openSettingsAt(APP_SETTINGS);
        UserSettings settings = VBoxApp.getSettingsManager().getUserSettings();
        // The starting value is read first, so the check holds whichever way the setting started.
        boolean showSelection = settings.isShowDeviceSelectionEnabled();
        // The first CENTER toggles up/down zapping and the second toggles device selection on the
        // next row.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(settings.isUpDownChannelChangeEnabled());
        assertEquals(!showSelection, settings.isShowDeviceSelectionEnabled());
        assertEquals(!showSelection, ((Switch) activity.findViewById(R.id.settings_general_auto_connect_switch)).isChecked());

        // The next row changes the device; after confirming, the manual address field of the
        // device list is present.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        confirmDialog();
        assertNotNull(activity.findViewById(R.id.edit_manual_address));
    }

    @Test
    public void udpModeOnAnXlvBoardIsConfirmedAndTheAppStartsAgainOverUdp() throws Exception {
        device.setProductType("GW-XLV");
        device.start(0);
        activity = DeviceSelection.connect(system, device.getBaseUrl().substring("http://".length()));
        // an XLV board offers UDP mode once at connect: not now
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            system.run(100);
        }
        // Declining the UDP offer lets live TV start on ch1.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_decline).performClick();
        waitFor("/stream?ChannelID=ch1");
        openSettingsFromLiveTv(APP_SETTINGS);
        // Four DOWNs reach the UDP mode row.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        device.getLog().clear();
        confirmDialog();
        // After the confirm, the guide is fetched with the UDP form of the request.
        waitFor("Method=GetXmltvSectionUdp");

        assertTrue(VBoxConnect.getDeviceManager().getCurrentDevice().isUdpMode());
        // Settings are opened with no DOWNs, only to read the option list, which in UDP mode has
        // no remote access row.
        openSettingsFromLiveTv(0);
        assertFalse(optionTexts().contains(activity.getString(R.string.settings_option_remote_access)));
    }

    @Test
    public void udpModeOnOtherBoardsAsksNothingAndResetAppDataClearsTheData() throws Exception {
        openSettingsAt(APP_SETTINGS);
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        // The dialog seen before CENTER must still be the latest after it, which shows that no
        // confirmation came up and the switch stayed off.
        Dialog before = ShadowDialog.getLatestDialog();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(((Switch) activity.findViewById(R.id.general_udp_mode_switch)).isChecked());

        // UP moves to the reset app data row, whose confirmation clears the app's data.
        press(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        confirmDialog();
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(manager).isApplicationUserDataCleared());
    }

    /** Connects to the stand-in on 127.0.0.1 and opens the settings page that many rows below About. */
    private void openSettingsAt(int rowsBelowAbout) throws Exception {
        connect();
        openSettingsFromLiveTv(rowsBelowAbout);
    }

    // Starts the device and sets activity; tests that need another address or board do both steps
    // themselves.
    private void connect() throws Exception {
        device.start(0);
        activity = DeviceSelection.connectToLiveTv(system, device);
    }

    /** MENU, Settings (it opens on About), then DOWN to the page. */
    private void openSettingsFromLiveTv(int rowsBelowAbout) {
        system.run(500);
        press(KeyEvent.KEYCODE_MENU);
        // Fails early if MENU did not open the main menu.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MainMenuFragment.TAG));
        activity.findViewById(R.id.menu_main_btn_settings).performClick();
        system.run(500);
        // Each DOWN moves one row, so rowsBelowAbout 0 stays on About.
        for (int i = 0; i < rowsBelowAbout; i++) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        system.run(500);
    }

    /** Keys as the remote sends them; a direction key that nothing handles moves the focus, as on a TV. */
    private void press(int... keys) {
        for (int key : keys) {
            // handled is the result of the ACTION_DOWN event; the result of the UP event is
            // ignored.
            boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            View focus = activity.getWindow().getDecorView().findFocus();
            // Only UP and DOWN get the manual focus move; an unhandled LEFT or RIGHT does nothing
            // more.
            if (!handled && focus != null && (key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_DPAD_DOWN)) {
                View next = focus.focusSearch(key == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN);
                if (next != null) {
                    next.requestFocus();
                }
            }
            // Each key is followed by system.run(300) before the next key goes in.
            system.run(300);
        }
    }

    private void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when the latest dialog has already closed, so a missing confirmation shows as an
        // assertion rather than a click on an old dialog.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        system.run(1000);
    }

    private void waitFor(String request) {
        // Polls at most 100 times, then asserts with the whole log as the failure message.
        for (int i = 0; i < 100 && !device.getLog().toString().contains(request); i++) {
            system.run(100);
        }
        assertTrue(device.getLog().toString(), device.getLog().toString().contains(request));
    }

    private LiveTV liveTv() {
        // Looked up by tag on each call, so after a restart the new fragment is returned.
        return (LiveTV) activity.getSupportFragmentManager().findFragmentByTag(LiveTV.TAG);
    }

    private List<String> optionTexts() {
        ListView options = activity.findViewById(R.id.settings_options);
        List<String> texts = new ArrayList<>();
        // Reads every adapter item, not only the rows laid out, and turns each Settings.Options
        // title id into its text.
        for (int i = 0; i < options.getCount(); i++) {
            texts.add(activity.getString(((Settings.Options) options.getItemAtPosition(i)).title));
        }
        return texts;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
