package com.zentevia;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.EditText;

import com.quanoto.R;
import com.vboxstandin.DeviceStandIn;
import com.zentevia.run.AndroidSystem;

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
}
