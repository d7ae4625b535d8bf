package com.zentevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanoto.R;
import com.ralverio.connect.common.VBoxAppUpdateChecker;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.fragments.LiveTV;
import com.zentevia.managers.ChannelManager;
import com.zentevia.run.AndroidSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The first start as a TV: device selection, the stand-in's address typed in, the device check and
 * the first channel sync, then live TV on the first channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {AndroidSystem.Binding.class, AndroidSystem.Jobs.class,
        AndroidSystem.Clock.class})
public class DeviceSelectionStartTest {

    private final DeviceStandIn device = new DeviceStandIn();
    private final AndroidSystem system = new AndroidSystem();

    @After
    public void stopDevice() {
        // the app's receivers outlive a test unless its activity is destroyed
        system.foreground().finish();
        system.run(100);
        AndroidSystem.endProcess();
        device.stop();
    }

    @Test
    public void manualAddressReachesLiveTvOnTheFirstChannel() throws Exception {
        device.start(0);
        VBoxAppUpdateChecker.appUpdateUrl = device.getBaseUrl() + DeviceStandIn.APP_UPDATE_PATH;
        MainActivity activity = DeviceSelection.connectToLiveTv(system, device);

        assertTrue(device.getLog().toString().contains("/stream?ChannelID=ch1"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof LiveTV);
        assertEquals("Channel One", ChannelManager.getInstance().getCurrentChannel().getDisplayName());
    }
}
