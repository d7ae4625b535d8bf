/*
 * Plays a recorded program like PlayRecorded, storing the record under the same argument key. On
 * close it removes only itself and returns to the offline recordings list instead of LiveTV and
 * the recordings screen.
 */
package com.zentevia.fragments;

import android.os.Bundle;

import com.zentevia.objects.Record;
import com.zentevia.utils.Logger;

public class OfflinePlayRecorded extends PlayRecorded {

    public static OfflinePlayRecorded newInstance(Record record) {
        Logger.d(TAG, "newInstance: (recordeId = " + record.mRecID + ")");
        OfflinePlayRecorded playRecorded = new OfflinePlayRecorded();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_RECORD, record);
        playRecorded.setArguments(args);
        return playRecorded;
    }

    @Override
    protected void closePlayRecorded() {
        listener.removeFragment(this, null);
        listener.showOfflineRecordings();
    }

}
