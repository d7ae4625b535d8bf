/*
 * Sends a Wake-on-LAN packet for a MAC address via the first broadcast address found on a
 * non-loopback interface, then counts down from 60, publishing each second to the callback. Every
 * tenth second the progress handler queries board info; a null reply sets a shared atomic flag
 * that the background loop polls, and ten seconds after it is seen the task reports success.
 */
package com.ralverio.connect.tasks.wol;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.ralverio.connect.VBoxConnect;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class WakeOnLanTask extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = WakeOnLanTask.class.getSimpleName();
    private static final int SLEEP_TIME_SECONDS = 60;

    private Callback callback;
    /**
     * Written by the board-info query callback and read by the background loop, so it is atomic.
     */
    private AtomicBoolean isDeviceAwake = new AtomicBoolean();

    public WakeOnLanTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        isDeviceAwake.set(false);
        String mac = params[0];

        String broadcast = "";

        try {
            // If enumeration throws, broadcast stays empty; getBroadcast may also return null, and
            // either value is passed to the send as is.
            broadcast = getBroadcast();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if(!sendMagicPacket(mac,broadcast)) {
            return false;
        }

        // Zero means the device has not been seen awake yet; otherwise it holds the countdown
        // value at which it was first seen.
        int prevSleepSecondsLeft = 0;

        // Runs 61 times, from 60 down to 0, publishing and then sleeping one second each time.
        // Example: first seen awake at 47, true is returned at 37.
        for (int sleepSecondsLeft = SLEEP_TIME_SECONDS; sleepSecondsLeft >= 0; sleepSecondsLeft--) {

            if (isDeviceAwake.get()) {
                if(prevSleepSecondsLeft == 0) {
                    prevSleepSecondsLeft = sleepSecondsLeft; // initialize point where device woke up
                } else if (prevSleepSecondsLeft - sleepSecondsLeft == 10) {
                    // device has been awake for 10 seconds
                    return true;
                }
            }

            publishProgress(sleepSecondsLeft);
            SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));
        }

        // Covers wake-ups seen in the last ten seconds. First seen at 4, so six more seconds are
        // slept; first seen at 0, so the value stays 0 and ten are slept.
        if(isDeviceAwake.get()) {
            while(prevSleepSecondsLeft < 10) {
                prevSleepSecondsLeft++;
                SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));
            }
        }

        // Returns true even if the device never answered; only a failed send yields false.
        return true;
    }

    private boolean sendMagicPacket(String mac, String broadcast) {

        try {
            mac = MagicPacket.cleanMac(mac);
            Log.d(TAG, "Sending to: " + mac + ", " + broadcast);
            MagicPacket.send(mac, broadcast, 9);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Failed to send Wake-on-LAN packet:" + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        callback.onWolPacketSent(aBoolean);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int seconds = values[0];
        callback.onProgressUpdate(seconds);

        // Runs on the UI thread at 60, 50, … 0 until the flag is set; the query answers
        // asynchronously, so the loop sees its result on a later second.
        if(seconds%10 == 0 && !isDeviceAwake.get()) {
            // check if device woke up
            Log.d(TAG, "onProgressUpdate, testing if awake: " + seconds);

            VBoxConnect.getDeviceManager().queryBoardInfo((boardInfoMessage, deviceInfo) -> {
                if (boardInfoMessage == null) {
                    // success! device is awake
                    isDeviceAwake.set(true);
                }
            });
        }

    }

    private String getBroadcast() throws SocketException {
        System.setProperty("java.net.preferIPv4Stack", "true");
        Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
        while (niEnum.hasMoreElements()) {
            NetworkInterface ni = niEnum.nextElement();
            if(!ni.isLoopback()){
                for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                    if (interfaceAddress.getBroadcast() != null) {
                        // substring(1) strips the slash that InetAddress.toString() puts before
                        // the address when no host name is set.
                        return interfaceAddress.getBroadcast().toString().substring(1);
                    }
                }
            }
        }
        return null;
    }

    public interface Callback {
        void onProgressUpdate(int secondsLeft);
        void onWolPacketSent(boolean success);
    }
}
