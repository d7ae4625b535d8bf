/*
 * Checks a device for an app update and caches the result in a static field shared by every
 * instance. Each instance delivers a result to its one-time listener, either at once from the
 * cache or when the asynchronous check completes.
 */
package com.ralverio.connect;

import android.util.Log;

import com.ralverio.connect.common.VBoxAppUpdateChecker;
import com.ralverio.connect.common.update.UpdateResult;
import com.ralverio.connect.interfaces.OneTimeUpdateResultListener;

public class VBoxUpdate {

    private static final String TAG = VBoxUpdate.class.getName ();
    private static UpdateResult updateResult;
    private OneTimeUpdateResultListener updateResultListener;

    public VBoxUpdate (String deviceAddress, OneTimeUpdateResultListener listener) {
        // Any non-null cached result, from an earlier check or from clearUpdateResult, is
        // delivered at once and no new check is started.
        if (updateResult != null) {
            listener.onUpdateResult (updateResult);
            return;
        }
        updateResultListener = listener;
	    check (deviceAddress);
    }

    private void check (String deviceAddress) {
	    VBoxAppUpdateChecker vBoxAppUpdateChecker = new VBoxAppUpdateChecker (deviceAddress);
	    vBoxAppUpdateChecker.checkForUpdate ((status, updResult) -> {
		    Log.d (TAG, "VBoxAppUpdateChecker, status: " + status);
		    Log.d (TAG, "VBoxAppUpdateChecker: " + updResult);
		    updateResult = updResult;

		    updateResultListener.onUpdateResult (updateResult);
		    // Dropped after the first delivery, so each instance calls its listener only once.
		    updateResultListener = null;
	    });
    }

    public static void clearUpdateResult () {
        updateResult = VBoxAppUpdateChecker.createDefaultUpdateResult ();
    }
}
