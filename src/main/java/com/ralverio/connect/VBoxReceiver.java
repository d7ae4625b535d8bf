/*
 * Abstract broadcast receiver that logs each incoming intent and dispatches on its action string
 * to one of three abstract hooks, which subclasses implement. An intent with any other action, or
 * with none, is logged and ignored.
 */
package com.ralverio.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class VBoxReceiver
extends BroadcastReceiver
{
	public static final String
		REQUEST_SYNC = "com.ralverio.connect.REQUEST_SYNC",
		SCHEDULE_SYNC = "com.ralverio.connect.SCHEDULE_SYNC",
		SHOW_DEVICE_SELECTION = "com.ralverio.connect.SHOW_DEVICE_SELECTION"
	;

	private static final String TAG = VBoxReceiver.class.getName ();

	@Override
	public void onReceive (Context context, Intent intent)
	{

		Log.d (TAG, "onReceive: " + intent);
		String action = intent.getAction ();

		// equals is called on the constants, so a null action matches nothing instead of throwing.
		if (REQUEST_SYNC.equals (action))
            requestImmediateSync (context);

		else if (SCHEDULE_SYNC.equals (action))
		    schedulePeriodicSync (context);

		else if (SHOW_DEVICE_SELECTION.equals (action))
			scheduleShowDeviceSelection (context);

	}

	protected abstract void requestImmediateSync (Context context);
	protected abstract void schedulePeriodicSync (Context context);
	protected abstract void scheduleShowDeviceSelection (Context context);

}
