/*
 * Polls the device on a background thread by synchronously querying board info until a request
 * succeeds, then reports the result to the callback in onPostExecute.
 */
package com.ralverio.connect;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class VBoxDevicePingTask extends AsyncTask<Void, Void, Boolean> {

    private DeviceManager deviceManager;
    private Callback callback;

    public VBoxDevicePingTask(DeviceManager deviceManager, Callback callback) {
        this.deviceManager = deviceManager;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        boolean ping = false;

        // The loop has no upper bound: a thrown exception waits 10 seconds before the next
        // attempt, while a response that is not successful is retried at once, so the method
        // returns only true.
        while (!ping) {
            try {
                ping = deviceManager
                        .getHttpControl()
                        .queryBoardInfo()
                        .execute()
                        .isSuccessful();
            } catch (Exception e) {
                SystemClock.sleep(TimeUnit.SECONDS.toMillis(10));
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        callback.onPingResult(result);
    }

    public interface Callback {
        void onPingResult(Boolean result);
    }

}
