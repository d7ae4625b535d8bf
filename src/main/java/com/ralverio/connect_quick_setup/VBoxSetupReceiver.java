/*
 * Base receiver that turns local setup broadcasts into two callbacks: the string extra under
 * SETUP_ACTION_EXTRA selects onShortEpgScanComplete or onRecordingMediaChange, and any other value
 * is ignored. Subclasses are registered through the activities' registerSyncReceiver.
 */
package com.ralverio.connect_quick_setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class VBoxSetupReceiver extends BroadcastReceiver {

    private static final String TAG = VBoxSetupReceiver.class.getSimpleName();

    /**
     * Protected, so the setup activities in this package can build the broadcasts these values are
     * matched against.
     */
    protected static final String NOTIFY_SCAN_COMPLETE = "com.ralverio.intent.action.NOTIFY_SCAN_COMPLETE";
    protected static final String NOTIFY_RECORDING_MEDIA_CHANGE = "com.ralverio.intent.action.NOTIFY_RECORDING_MEDIA_CHANGE";

    protected static final String SETUP_ACTION = "com.ralverio.intent.NOTIFY_SETUP_EVENT";
    protected static final String SETUP_ACTION_EXTRA = "com.ralverio.intent.NOTIFY_SETUP_EVENT_EXTRA";

    @Override
    public void onReceive(Context context, Intent i) {
        Log.d(TAG, "onReceive: " + i);
        // The extra must be present: a switch on a null String throws NullPointerException.
        switch (i.getStringExtra(SETUP_ACTION_EXTRA)) {
            case NOTIFY_SCAN_COMPLETE:
                onShortEpgScanComplete(context);
                break;
            case NOTIFY_RECORDING_MEDIA_CHANGE:
                onRecordingMediaChange(context);
                break;
            default:
        }
    }

    protected abstract void onShortEpgScanComplete(Context context);

    protected abstract void onRecordingMediaChange(Context context);

}
