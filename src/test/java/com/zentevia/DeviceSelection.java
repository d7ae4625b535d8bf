package com.zentevia;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.EditText;

import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.managers.DBManager;
import com.zentevia.managers.NetworkManager;
import com.zentevia.run.AndroidSystem;
import com.zentevia.services.VBoxSyncService;

import org.robolectric.RuntimeEnvironment;

/** What a user does on the first start's device selection, for the tests that start the app. */
final class DeviceSelection {

    private DeviceSelection() {
    }

    /** Starts the app, types the address into device selection and presses Connect. */
    static MainActivity connect(AndroidSystem system, String address) {
        MainActivity activity = (MainActivity) system.launch();
        system.run(300);
        ((EditText) activity.findViewById(R.id.edit_manual_address)).setText(address);
        activity.findViewById(R.id.button_manual_connect).performClick();
        return activity;
    }

    /** Starts the app as a TV and connects to the stand-in by its address, until live TV plays the first channel. */
    static MainActivity connectToLiveTv(AndroidSystem system, DeviceStandIn device) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        MainActivity activity = connect(system, device.getBaseUrl().substring("http://".length()));
        for (int i = 0; i < 100 && !device.getLog().toString().contains("/stream?ChannelID=ch1"); i++) {
            system.run(100);
        }
        return activity;
    }

    /**
     * As connectToLiveTv, in a test class that starts the app more than once: the app's database and
     * sync service are singletons that outlive a test, so they start over; then until the guide of
     * the first channel is in the database.
     */
    static MainActivity connectToLiveTvWithGuide(AndroidSystem system, DeviceStandIn device) {
        DBManager.getInstance(RuntimeEnvironment.getApplication()).removeAllXmlTvRowsFromCurrentDB();
        VBoxSyncService sync = NetworkManager.getInstance().mVBoxSync;
        if (sync != null && sync.mTimeThread != null) {
            sync.mTimeThread.stopTimeUpdates();
        }
        NetworkManager.getInstance().mVBoxSync = null;
        MainActivity activity = connectToLiveTv(system, device);
        for (int i = 0; i < 100 && !hasGuide("ch1"); i++) {
            system.run(100);
        }
        system.run(1000);
        return activity;
    }

    private static boolean hasGuide(String channelId) {
        try {
            return !VBoxApp.getProgramManager().getChannelProgramsAsList(channelId).isEmpty();
        } catch (NoProgramsAvailableException e) {
            return false;
        }
    }
}
