/*
 * Handles setup events from the base receiver: a recording media change makes the shared network
 * manager query recordings again, while a finished short EPG scan does nothing.
 */
package com.zentevia;

import android.content.Context;

import com.zentevia.managers.NetworkManager;
import com.ralverio.connect_quick_setup.VBoxSetupReceiver;

public class VBoxSettingsReceiver extends VBoxSetupReceiver {

    @Override
    protected void onRecordingMediaChange(Context c) {
        NetworkManager.getInstance().queryRecordings();
    }

    @Override
    protected void onShortEpgScanComplete(Context c) {
    }

}
