/*
 * Schedules a recurring EPG sync job for this app's package, and when the job runs, sends a
 * broadcast instead of syncing channels in the service itself.
 */
package com.zentevia.sync;

import android.content.ComponentName;
import android.content.Context;
import android.text.format.DateUtils;

import com.zentevia.VBoxApp;
import com.ralverio.connect.sync.VBoxEpgSyncJobService;

public class EpgSyncService extends VBoxEpgSyncJobService {
    private static final String TAG = EpgSyncService.class.getName();

    /**
     * The job repeats every 12 hours, and 7 days is passed as the second duration to the
     * base-class overload, together with this service's component.
     */
    public static void setUpPeriodicSync(Context context) {
        setUpPeriodicSync(context, "com.zentevia",
            new ComponentName(context, EpgSyncService.class), 12*DateUtils.HOUR_IN_MILLIS, 7*DateUtils.DAY_IN_MILLIS);
    }

    @Override
    protected void scheduleBootPeriodicSync(Context context) {
        // After a reboot, the same 12-hour and 7-day values are reused through the single setup
        // path.
        setUpPeriodicSync(context);
    }

    @Override
    protected void cancelSync() {
    }

    @Override
    protected int syncAllChannels(final String inputId, final boolean shallCancelJobOnError, final long jobStartTimeMs) {
        // The actual sync is triggered through the broadcast receiver
        VBoxApp.broadcastMessage("vbox.RECEIVER_SYNC_WITH_DEVICE");
        // Returns the fixed value 8, whether or not the broadcast leads to a sync.
        return 8;
    }

}
