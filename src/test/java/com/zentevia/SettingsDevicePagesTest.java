/*
 * Robolectric tests that connect a MainActivity to a DeviceStandIn and open one row of the
 * settings list, going through the MENU key and the main menu's Settings button. They then check
 * what the page shows and which requests reach the device. Every test calls openSettingsRow,
 * directly or through startUpdate, and that call sets the shared activity field the view helpers
 * read. Device-side checks read device.getLog(), often comparing the positions of two requests in
 * it to check their order. Waiting happens in bounded loops that step the AndroidSystem until a
 * condition holds, and stop() tears down the foreground activity, the process and the device after
 * each test.
 */
package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import com.quanoto.R;
import com.ralverio.connect_quick_setup.VBoxQuickSetupActivity;
import com.ralverio.connect_quick_setup.VBoxSettingActivity;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.UPnPBrowser;
import com.zentevia.fragments.settings.Settings;
import com.zentevia.fragments.settings.Settings_Web;
import com.zentevia.fragments.settings.display.SettingsDisplayFragment;
import com.zentevia.objects.UserSettings;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Settings (Main menu › Settings): About with the device update, Display, Program guide and Device
 * settings, each opened from its row in the settings list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class SettingsDevicePagesTest {

    // rows of the settings list: the app takes the stand-in at 127.0.0.1 for a device on the TV itself (transcoding hidden)
    private static final int ROW_ABOUT = 1;
    // The row indexes go to ListView.performItemClick as both position and id and to getChildAt as
    // a child index, so a row added above any of them shifts every later one.
    private static final int ROW_DISPLAY = 2;
    private static final int ROW_PROGRAM_GUIDE = 3;
    private static final int ROW_DEVICE_SETTINGS = 4;

    // JUnit builds a new instance for each test method, so each test gets its own device and
    // system.
    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    // Set by openSettingsRow and null until then, so text, drawerNumberOf and the guided-step
    // helpers may only run after it.
    private MainActivity activity;

    @After
    public void stop() {
        // The foreground activity is finished rather than activity, since some tests end in
        // VBoxQuickSetupActivity or VBoxSettingActivity; the process ends before the device stops.
        system.foreground().finish();
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void aboutShowsTheDeviceAndNoUpdate() throws Exception {
        openSettingsRow(ROW_ABOUT);

        // The expected strings are the DeviceStandIn's own answers for version, board, name,
        // serial number and boot version.
        assertEquals("GW.2.66.2", text(R.id.about_gateway_version));
        assertEquals("GW-2T", text(R.id.about_board_type));
        assertEquals("Living Room Tuner", text(R.id.about_board_name));
        assertEquals("SN0000421", text(R.id.about_serial_number));
        assertEquals("2018.03", text(R.id.about_boot_version));
        assertEquals(activity.getString(R.string.vbox_device_no_update_required), text(R.id.about_device_update_text));
        // With no update, the update row gets no click listener at all, so a click on it does
        // nothing.
        assertFalse(activity.findViewById(R.id.about_layout_updates).hasOnClickListeners());
    }

    @Test
    public void aboutUpdateDownloadsInstallsRestartsAndReconnects() throws Exception {
        // The update flag is set before openSettingsRow starts the device and opens the page.
        device.setHasUpdate(true);
        openSettingsRow(ROW_ABOUT);
        assertEquals(activity.getString(R.string.vbox_device_update_available), text(R.id.about_device_update_text));

        // The click opens a confirmation dialog whose message is update_message formatted with the
        // version 2.66.4.
        activity.findViewById(R.id.about_layout_updates).performClick();
        system.run(300);
        assertEquals(activity.getString(R.string.update_message, "2.66.4"), dialogText(R.id.dialog_txt_message));
        // Confirming opens the progress dialog, which is then taken as the newest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        system.run(300);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Downloading Update: 2.66.4", ((TextView) progress.findViewById(R.id.update_filename)).getText().toString());
        // fastForwardUntil is used here instead of waitUntil, so the app's polling timers also
        // advance; once the restart request is logged, the progress text must already read
        // complete.
        fastForwardUntil(() -> device.getLog().toString().contains("Method=SystemRestart"));
        assertEquals(activity.getString(R.string.device_update_complete),
                ((TextView) progress.findViewById(R.id.update_filename)).getText().toString());
        // The same progress dialog object is polled until it closes after the restart.
        fastForwardUntil(() -> !progress.isShowing());

        String log = device.getLog().toString();
        assertTrue(log.contains("Method=DoSwUpdate&FileName=GW-2.66.4.img"));
        // Compares the first positions of the status query and the restart request in the log.
        assertTrue(log.indexOf("Method=QuerySwUpdateStatus") < log.indexOf("Method=SystemRestart"));
        // the device answers again: the app starts over, with the device selection for a device on another port than 80
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(UPnPBrowser.TAG).isAdded());
    }

    @Test
    public void releaseNotesShowTheDevicesPageAndAskAgainWhenClosed() throws Exception {
        device.setHasUpdate(true);
        openSettingsRow(ROW_ABOUT);
        activity.findViewById(R.id.about_layout_updates).performClick();
        system.run(300);
        // The neutral button of the update question opens the release notes instead of starting
        // the update.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_neutral).performClick();
        system.run(300);

        Dialog notes = ShadowDialog.getLatestDialog();
        // webView walks the notes dialog's view tree depth first and returns the first WebView it
        // meets.
        WebView web = webView(notes.getWindow().getDecorView());
        assertEquals(device.getBaseUrl() + "/updates/notes-2.66.4.txt", shadowOf(web).getLastLoadedUrl());
        // Dismissing the notes brings the same update question back, checked through the newest
        // dialog's message.
        notes.dismiss();
        system.run(300);
        assertEquals(activity.getString(R.string.update_message, "2.66.4"), dialogText(R.id.dialog_txt_message));
    }

    @Test
    public void stalledUpdateDownloadOffersToTryAgain() throws Exception {
        device.setHasUpdate(true);
        // With the download stalled, the progress dialog closes and a server-busy message is shown
        // instead.
        device.setUpdateDownloadStalled(true);
        Dialog progress = startUpdate();

        fastForwardUntil(() -> !progress.isShowing());
        assertEquals(activity.getString(R.string.download_failed_server_busy), dialogText(R.id.dialog_txt_message));
        // The stall is cleared before confirming, so the retry can get as far as DoSwUpdate.
        device.setUpdateDownloadStalled(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        fastForwardUntil(() -> device.getLog().toString().contains("Method=DoSwUpdate"));

        // count checks each log line separately; exactly two lines with OnlySizeStatus=NO are
        // expected across the failed attempt and the retry.
        assertEquals(2, count("OnlySizeStatus=NO"));
    }

    @Test
    public void failedInstallShowsTheDevicesError() throws Exception {
        device.setHasUpdate(true);
        device.setUpdateInstallFails(true);
        Dialog progress = startUpdate();

        fastForwardUntil(() -> !progress.isShowing());
        // the device's description under an unknown error (-2)
        assertEquals(activity.getString(R.string.software_update_failed_with_error, -2, "Update failed"),
                dialogText(R.id.dialog_txt_message));
        // A failed install must not be followed by a restart request.
        assertFalse(device.getLog().toString().contains("Method=SystemRestart"));
    }

    @Test
    public void deviceLostWhileInstallingEndsTheUpdateWithAnError() throws Exception {
        device.setHasUpdate(true);
        Dialog progress = startUpdate();
        // Waiting for DoSwUpdate means the device is stopped during the install rather than before
        // it starts.
        fastForwardUntil(() -> device.getLog().toString().contains("Method=DoSwUpdate"));

        // The @After method calls device.stop() again after this.
        device.stop();
        fastForwardUntil(() -> !progress.isShowing());

        // Only the opening of the message is compared, so any error code or text after it passes.
        assertTrue(dialogText(R.id.dialog_txt_message).startsWith("Software update failed with error"));
    }

    @Test
    public void displayTimeoutAndChannelOrderAreSavedAndTheDrawerShowsIndexes() throws Exception {
        openSettingsRow(ROW_DISPLAY);
        // Before any change, the drawer shows 20 next to Radio Melody; after the switch to channel
        // index order it shows 5.
        assertEquals("20", drawerNumberOf("Radio Melody"));

        activity.findViewById(R.id.settings_display_timeout).performClick();
        system.run(300);
        activity.findViewById(R.id.general_timeout_10).performClick();
        system.run(300);
        activity.findViewById(R.id.settings_display_channel_order).performClick();
        system.run(300);
        activity.findViewById(R.id.general_channel_index).performClick();
        system.run(500);

        // The choices are checked in three places: the stored UserSettings, the page's summary
        // texts and the drawer.
        UserSettings settings = VBoxApp.getSettingsManager().getUserSettings();
        assertEquals(10, settings.getDisplayTimeout());
        assertFalse(settings.isChannelOrderByLcn());
        assertEquals("10", text(R.id.settings_display_timeout_text));
        assertEquals("By Channel Index", text(R.id.settings_display_channel_order_text));
        assertEquals("5", drawerNumberOf("Radio Melody"));
    }

    @Test
    public void languageSwitchesTheUiAndReopensSettingsOnDisplay() throws Exception {
        openSettingsRow(ROW_DISPLAY);
        // The Settings fragment is kept so the check below can show that a new instance replaced
        // it.
        Settings before = (Settings) activity.getSupportFragmentManager().findFragmentByTag(Settings.TAG);

        activity.findViewById(R.id.settings_display_language).performClick();
        system.run(300);
        activity.findViewById(R.id.settings_language_french).performClick();
        system.run(800);

        Settings after = (Settings) activity.getSupportFragmentManager().findFragmentByTag(Settings.TAG);
        // assertNotSame shows that the settings screen was rebuilt rather than updated in place,
        // and the detail frame holds the display page again.
        assertNotSame(before, after);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_settings_details)
                instanceof SettingsDisplayFragment);
        // The French choice is stored as language value 2, and the page title now reads Affichage.
        assertEquals(2, VBoxApp.getSettingsManager().getUserSettings().getDefaultLanguage());
        assertEquals("Affichage", text(R.id.settings_screen_title));
    }

    @Test
    public void guideDurationIsSavedAndSyncNowReloadsTheGuide() throws Exception {
        openSettingsRow(ROW_PROGRAM_GUIDE);
        // a TV's default
        assertEquals(activity.getString(R.string.guide_duration_n_days, 7), text(R.id.settings_display_duration_text));

        activity.findViewById(R.id.settings_display_guide_duration).performClick();
        system.run(300);
        ListView durations = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The third child is clicked with position 2 and id 2; the next assertions show that it
        // stands for three days.
        durations.performItemClick(durations.getChildAt(2), 2, 2);
        system.run(300);
        assertEquals(3, VBoxApp.getSettingsManager().getUserSettings().getGuideDuration());
        assertEquals(activity.getString(R.string.guide_duration_n_days, 3), text(R.id.settings_display_duration_text));

        // Clearing the log leaves only the requests made by Sync now.
        device.getLog().clear();
        activity.findViewById(R.id.tv_sync_epg_layout).performClick();
        // This check comes right after the click with no system.run, so the progress view must be
        // shown at once.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sync_epg_progress).getVisibility());
        waitUntil(() -> activity.findViewById(R.id.tv_sync_epg_progress).getVisibility() == View.GONE);

        String log = device.getLog().toString();
        // The database version query must come before the guide section request.
        assertTrue(log.indexOf("Method=QueryDataBaseVersion") < log.indexOf("Method=GetXmltvSection"));
    }

    @Test
    public void webManagerShowsTheDevicesManagePage() throws Exception {
        openSettingsRow(ROW_DEVICE_SETTINGS);

        activity.findViewById(R.id.tv_settings_layout).performClick();
        system.run(500);

        // The Settings_Web fragment's root view is cast straight to WebView.
        WebView web = (WebView) activity.getSupportFragmentManager().findFragmentByTag(Settings_Web.TAG).getView();
        assertEquals(device.getBaseUrl() + "/cgi-bin/ManageApp/ManageApp?OPTION=0", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void quickSetupAsksFirstThenOpensTheWizard() throws Exception {
        openSettingsRow(ROW_DEVICE_SETTINGS);

        activity.findViewById(R.id.layout_gateway_quick_setup).performClick();
        system.run(300);
        assertEquals(activity.getString(R.string.dialog_msg_quick_setup_confirmation), dialogText(R.id.dialog_txt_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        // The wizard is a separate activity, so the wait reads the AndroidSystem's foreground
        // rather than activity.
        waitUntil(() -> system.foreground() instanceof VBoxQuickSetupActivity);

        assertTrue(system.foreground() instanceof VBoxQuickSetupActivity);
    }

    @Test
    public void recordingPathPickedOnTheDeviceReloadsTheRecords() throws Exception {
        openSettingsRow(ROW_DEVICE_SETTINGS);

        activity.findViewById(R.id.layout_gateway_recording_path).performClick();
        // Each folder level is a guided step in VBoxSettingActivity, and action returns null until
        // that step is resumed, so each click waits for its title first.
        waitUntil(() -> action("USB") != null);
        click(action("USB"));
        waitUntil(() -> action("Recordings") != null);
        click(action("Recordings"));
        waitUntil(() -> action("\\Recordings") != null);
        click(action("\\Recordings"));
        // The log is cleared just before the save, so the checks below see only the requests that
        // follow it.
        device.getLog().clear();
        GuidedStepSupportFragment folders = guidedStep();
        // The choice is confirmed through the top step's button action with id 1001, called
        // straight on the fragment.
        folders.onGuidedActionClicked(folders.findButtonActionById(1001));
        // Waits until MainActivity is in front again and the records list has been requested.
        waitUntil(() -> system.foreground() == activity && device.getLog().toString().contains("Method=GetRecordsList"));

        String log = device.getLog().toString();
        // The chosen path reaches the device URL-encoded, with / as %2F.
        assertTrue(log.contains("Method=SetRecordingPath&Media=USB&Path=%2FRecordings"));
        assertTrue(log.indexOf("Method=SetRecordingPath") < log.indexOf("Method=GetRecordsList"));
    }

    @Test
    public void factoryResetRestoresTheDeviceAndClearsTheAppData() throws Exception {
        openSettingsRow(ROW_DEVICE_SETTINGS);

        activity.findViewById(R.id.tv_reset_device_layout).performClick();
        system.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        // Robolectric's ShadowActivityManager records a call to clearApplicationUserData, and that
        // record is how the wipe of app data is seen.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        waitUntil(() -> shadowOf(am).isApplicationUserDataCleared());

        assertTrue(device.getLog().toString().contains("Method=RestoreSystemFactoryConfig&Action=Restart"));
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    /** Settings › About, the update row, then Yes to the update: the progress dialog. */
    private Dialog startUpdate() throws Exception {
        openSettingsRow(ROW_ABOUT);
        activity.findViewById(R.id.about_layout_updates).performClick();
        system.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        system.run(300);
        // The newest dialog after the confirm is the progress dialog, which callers poll until it
        // closes.
        return ShadowDialog.getLatestDialog();
    }

    /** Live TV on the stand-in, then MENU › Settings and a click on the given row of the list. */
    private void openSettingsRow(int row) throws Exception {
        device.start(0);
        activity = DeviceSelection.connectToLiveTv(system, device);
        system.run(500);
        // MENU is sent as a down and up pair, as a remote sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        system.run(300);
        activity.findViewById(R.id.menu_main_btn_settings).performClick();
        system.run(500);
        ListView options = activity.findViewById(R.id.settings_options);
        // The child at index row must already be laid out, or getChildAt returns null.
        options.performItemClick(options.getChildAt(row), row, row);
        system.run(500);
    }

    private String text(int id) {
        // Reads from activity's window only; a missing id or a view that is not a TextView throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        // Always reads the most recent dialog Robolectric has recorded, which may already be
        // dismissed.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The number the channel drawer shows next to a channel's name. */
    private String drawerNumberOf(String name) {
        // Only rows laid out as children are searched, so a channel scrolled out of view ends in
        // the AssertionError.
        ListView drawer = activity.findViewById(R.id.drawer_channels);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.channel_list_text_name)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.channel_list_text_index)).getText().toString();
            }
        }
        throw new AssertionError(name + " is not in the drawer");
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // For a view that is not a ViewGroup, the loop condition fails at once and the method
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The setting screen's step on top. */
    private GuidedStepSupportFragment guidedStep() {
        // Returns null when the settings activity is not in front, so action returns null and
        // waitUntil keeps polling.
        if (!(system.foreground() instanceof VBoxSettingActivity)) {
            return null;
        }
        GuidedStepSupportFragment top = null;
        for (Fragment fragment : ((VBoxSettingActivity) system.foreground()).getSupportFragmentManager().getFragments()) {
            // The last resumed GuidedStepSupportFragment in the manager's list is kept and taken
            // as the one on top.
            if (fragment instanceof GuidedStepSupportFragment && fragment.isResumed()) {
                top = (GuidedStepSupportFragment) fragment;
            }
        }
        return top;
    }

    private GuidedAction action(String title) {
        GuidedStepSupportFragment step = guidedStep();
        if (step == null) {
            return null;
        }
        for (GuidedAction action : step.getActions()) {
            // String.valueOf turns a null title into the text "null" instead of throwing.
            if (title.equals(String.valueOf(action.getTitle()))) {
                return action;
            }
        }
        return null;
    }

    private void click(GuidedAction action) {
        // guidedStep() must not be null here, so callers first wait for the action to exist.
        guidedStep().onGuidedActionClicked(action);
        system.run(300);
    }

    private void waitUntil(BooleanSupplier condition) {
        // Runs at most 100 steps of system.run(100) and returns without failing when the bound
        // runs out, so callers check the outcome themselves.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            system.run(100);
        }
    }

    /** Lets the app's timers (polls every 3 s, restart countdown) run a second for every 50 ms. */
    private void fastForwardUntil(BooleanSupplier condition) {
        // Runs at most 400 steps, each running the AndroidSystem 50 and idling the main looper one
        // second, for up to 400 seconds of looper time.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            system.run(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private int count(String request) {
        int n = 0;
        for (String line : device.getLog()) {
            // A line that holds the text twice still counts once.
            if (line.contains(request)) {
                n++;
            }
        }
        return n;
    }
}
