package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.BoardInfo;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect.model.VBoxDeviceSetup;
import com.ralverio.connect.tasks.FetchGeoLocationTask;
import com.ralverio.connect_quick_setup.ChannelScanFragment;
import com.ralverio.connect_quick_setup.DeviceNameFragment;
import com.ralverio.connect_quick_setup.SetupCompleteFragment;
import com.ralverio.connect_quick_setup.VBoxQuickSetupActivity;
import com.ralverio.connect_quick_setup.location.LocationFragment;
import com.ralverio.connect_quick_setup.storage.FolderSelectionFragment;
import com.ralverio.connect_quick_setup.storage.NetworkFolderSelectionFragment;
import com.ralverio.connect_quick_setup.storage.RecordingMediaFragment;
import com.ralverio.connect_quick_setup.storage.ServerSetupFragment;
import com.ralverio.connect_quick_setup.tuner.TunerSetupFragment;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.LiveTV;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The quick setup wizard on a TV whose device is not configured, entered from MainActivity's
 * not-configured dialog: each step against the device stand-in, the rules they rest on and the
 * device's replies they read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-large-land-television-xhdpi", shadows = {AndroidSystem.Binding.class,
        AndroidSystem.Jobs.class, AndroidSystem.Clock.class})
public class QuickSetupWizardTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();
    private final QuickSetupSteps wizard = new QuickSetupSteps(system, device);
    // Set only by the test that builds the activity directly and null otherwise; stop checks it
    // before finishing that activity.
    private ActivityController<VBoxQuickSetupActivity> started;

    @Before
    public void start() throws Exception {
        device.start(0);
        device.setConfigured(false);
        FetchGeoLocationTask.geoLocationUrl = device.getBaseUrl() + DeviceStandIn.GEO_PATH;
    }

    @After
    public void stop() {
        // Finishes the directly built activity as well as whatever is in the foreground, since the
        // two need not be the same.
        if (started != null) {
            started.get().finish();
        }
        if (system.foreground() != null) {
            system.foreground().finish();
        }
        // the app's device calls still on their way end before the device stops
        system.run(1000);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void setupBackupOfferRestoresTheBackupBeforeSetup() {
        device.setSetupBackupSupported(true);
        device.setHasSetupBackup(true);
        wizard.open();

        // With backup support and a stored backup both set, the first dialog offers the restore;
        // Yes must fetch tuners.xml and send RestoreBackup before the name step appears.
        assertTrue(wizard.dialogTexts().contains("Setup backup found"));
        wizard.click("Yes");
        wizard.await(DeviceNameFragment.class);

        assertTrue(wizard.logged("GET /pub/config/tuners.xml"));
        assertTrue(wizard.logged("Method=RestoreBackup&Type=Setup&FileName=setup_"));
    }

    @Test
    public void deviceWithoutLocationGetsTheCountryOfTheGeoLookupAndPicksItsTimeZone() {
        // An empty location plus a country from the geo lookup is what makes the location step
        // preselect that country.
        device.setLocationEmpty();
        device.setGeoCountry("United States");
        wizard.open();
        wizard.await(DeviceNameFragment.class);
        wizard.click("Continue");
        wizard.await(LocationFragment.class);

        assertTrue(wizard.logged("GET /geo"));
        // the country is checked and, with no time zone known, its zones are open to choose from
        assertTrue(wizard.step().findActionById(3).isChecked());
        assertEquals(wizard.step().findActionById(3), wizard.step().getGuidedActionsStylist().getExpandedAction());
    }

    @Test
    public void deviceThatDoesNotAnswerWhileGatheringInfoOffersRetry() throws Exception {
        VBoxDevice vbox = VBoxDevice.createForm(device.getBaseUrl().replace("http://", ""));
        // A one-element array, because a lambda may only capture effectively final locals; the
        // callback writes the info into it.
        BoardInfo[] board = new BoardInfo[1];
        VBoxConnect.getManagerForDevice(vbox).queryBoardInfo((status, info) -> board[0] = info);
        // Polls up to 50 passes until the callback has stored the board info.
        for (int i = 0; i < 50 && board[0] == null; i++) {
            system.run(100);
        }
        int port = device.getPort();
        device.stop();
        Intent intent = VBoxQuickSetupActivity.getIntent(RuntimeEnvironment.getApplication(), new VBoxDeviceSetup(vbox, board[0]));
        // Built directly with Robolectric rather than through MainActivity's dialog; started keeps
        // the controller so stop can finish it.
        started = Robolectric.buildActivity(VBoxQuickSetupActivity.class, intent).setup();
        wizard.use(started.get());
        // With the device down, the wizard's first calls fail and the dialog offering a retry
        // appears.
        system.run(1000);

        assertTrue(wizard.dialogTexts().contains("Device not connected"));
        device.start(port);
        // Retry can only succeed because the device was restarted on the same port just before;
        // the cable provider query in the log shows that the gathering ran again.
        wizard.click("Retry");
        wizard.await(DeviceNameFragment.class);
        assertTrue(wizard.logged("Method=GetCableProvider"));
    }

    @Test
    public void nameLocationAndTunerChosenAreSentToTheDeviceBeforeTheScan() {
        wizard.open();
        wizard.await(DeviceNameFragment.class);
        // Clicking the preset name and then typing replaces it; the log below expects the typed
        // name percent-encoded, with the space as %20.
        wizard.click("Living Room Tuner");
        wizard.type("Den Tuner");
        wizard.click("Continue");
        wizard.await(LocationFragment.class);
        wizard.click("Germany");
        wizard.click("Europe/Berlin");
        wizard.click("Continue");
        wizard.await(TunerSetupFragment.class);
        wizard.click("DVB-C (Cable)");
        wizard.click("Kabel Nord");
        wizard.click("Continue");
        wizard.await(ChannelScanFragment.class);

        // Each setting must reach the device by the time the scan step shows; these assertions
        // check only that each request is in the log, not the order between them.
        assertTrue(wizard.logged("Method=SetDeviceName&Name=Den%20Tuner"));
        // The slash in Europe/Berlin is sent encoded as %2F.
        assertTrue(wizard.logged("Method=SetDeviceLocation&Country=Germany&TimeZone=Europe%2FBerlin"));
        assertTrue(wizard.logged("Method=SetBoardRFType&RFType=DVBC"));
        assertTrue(wizard.logged("Method=SetCableProvider&Country=Germany&Provider=Kabel%20Nord"));
        assertTrue(wizard.logged("Method=RunScan"));
    }

    @Test
    public void usbFolderBrowserGoesUpCreatesAFolderAndSelectsIt() throws Exception {
        toRecordingMedia();
        wizard.click("USB");
        wizard.await(FolderSelectionFragment.class);
        wizard.click("Recordings");
        wizard.click("CREATE DIRECTORY");
        wizard.type("Kids");
        wizard.click("Create");

        // The newly created folder is expected as the third action title, named with a leading
        // backslash.
        assertEquals("\\Kids", wizard.actionTitles().get(2));
        // Going up and then choosing Recordings selects the parent folder, so the stored path is
        // /Recordings and Kids becomes a subfolder of it.
        wizard.click("DIRECTORY UP");
        wizard.click("\\Recordings");
        wizard.click("Select");
        wizard.await(SetupCompleteFragment.class);

        assertTrue(device.control("GetRecordingPath").contains("<Media>USB</Media><Path>/Recordings</Path>"));
        assertTrue(device.control("GetMediaDirectories&Media=USB&Path=/Recordings").contains("<Folder>Kids</Folder>"));
    }

    @Test
    public void networkServerBrowsedWithUserAndPasswordBecomesTheRecordingPath() throws Exception {
        toRecordingMedia();
        wizard.click("Network");
        wizard.click("Browse servers");
        wizard.click("NAS1");
        wizard.await(ServerSetupFragment.class);
        wizard.click("User name");
        wizard.type("tv");
        // ENTER went on to the password field
        wizard.type("secret");
        wizard.click("Continue");
        wizard.await(NetworkFolderSelectionFragment.class);
        wizard.click("share");
        wizard.click("\\share");
        wizard.click("Select");
        wizard.await(SetupCompleteFragment.class);

        // User and password both travel as query parameters of a single logged request.
        assertTrue(wizard.logged("&User=tv&Password=secret"));
        // The server chosen in the browser ends up stored as a forward-slash path, //NAS1/share.
        assertTrue(device.control("GetRecordingPath").contains("<Media>Network</Media><Path>//NAS1/share</Path>"));
    }

    @Test
    public void serverAddressInTheWrongFormatIsRefusedAndTheRightOneIsSet() throws Exception {
        toRecordingMedia();
        wizard.click("Network");
        wizard.click("Enter address");
        wizard.await(ServerSetupFragment.class);
        wizard.click("Server address");
        // The Java literal is \\NAS1/share, with mixed separators; the step refuses it with a
        // toast and sends nothing with Media=Network.
        wizard.type("\\\\NAS1/share");
        wizard.click("Continue");

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid address"));
        assertFalse(wizard.logged("Media=Network"));
        wizard.click("Server address");
        // \\NAS1\share, written with backslashes only, is accepted and stored as //NAS1/share.
        wizard.type("\\\\NAS1\\share");
        wizard.click("Continue");
        wizard.await(SetupCompleteFragment.class);

        assertTrue(device.control("GetRecordingPath").contains("<Media>Network</Media><Path>//NAS1/share</Path>"));
    }

    @Test
    public void finishBacksTheSetupUpAndLiveTvPlaysTheScannedChannels() {
        toRecordingMedia();
        wizard.click("Set Later");
        wizard.await(SetupCompleteFragment.class);
        // Log size before Finish; only the requests after this index count toward the channel
        // load.
        int before = device.getLog().size();
        wizard.click("Finish");
        // MainActivity checks the device again and loads the scanned channels for live TV
        String channels = "Method=GetXmltvSection&FromChIndex=FirstChannel&ToChIndex=5";
        // Polls up to 200 passes, each time searching only the new part of the log, joined into
        // one string.
        for (int i = 0; i < 200 && !device.getLog().subList(before, device.getLog().size()).toString().contains(channels); i++) {
            system.run(100);
        }
        system.run(1000);

        assertTrue(device.getLog().subList(before, device.getLog().size()).toString().contains(channels));
        // The full backup is looked for over the whole log, not just the part after Finish.
        assertTrue(wizard.logged("Method=CreateBackup&Type=Full"));
        MainActivity main = (MainActivity) system.foreground();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(LiveTV.TAG).isAdded());
    }

    @Test
    public void satelliteBoardIsSetUpOnTheDevicePageUntilItsFinishRequest() throws Exception {
        // A board with DVBS2 as its only RF type sends the wizard to the device's web page instead
        // of the app's own steps.
        device.setRfTypes("DVBS2");
        wizard.open();
        assertTrue(wizard.dialogTexts().contains("Satellite setup"));
        wizard.click("Continue");

        WebView page = system.foreground().findViewById(com.ralverio.connect_quick_setup.R.id.web_view);
        // The page first loads with OPTION=0; following the link with OPTION=38 is expected to end
        // the activity and return to MainActivity.
        assertEquals(device.getBaseUrl() + "/cgi-bin/QuickSetup/QuickSetupApp?OPTION=0", shadowOf(page).getLastLoadedUrl());
        // the user follows the page's finish link
        AndroidSystem.followLink(page, device.getBaseUrl() + "/cgi-bin/QuickSetup/QuickSetupApp?OPTION=38");
        // Waits for live TV to request the first channel's stream, which shows that MainActivity
        // is back and playing.
        for (int i = 0; i < 100 && !wizard.logged("/stream?ChannelID=ch1"); i++) {
            system.run(100);
        }

        assertTrue(system.foreground() instanceof MainActivity);
        assertTrue(wizard.logged("/stream?ChannelID=ch1"));
    }

    /** Scans (the stand-in finds its five channels) and continues to the recording media. */
    private void toRecordingMedia() {
        // openToScan leaves the wizard on the scan step; skipUntil, with a limit of 300, waits for
        // a Rescan button, which only appears after the scan has ended.
        wizard.openToScan();
        wizard.skipUntil(() -> wizard.buttonTitles().contains("Rescan"), 300);
        wizard.click("Continue");
        wizard.await(RecordingMediaFragment.class);
    }
}
