/*
 * Small helpers: a time offset from the box clock, choice of a channel list icon, phone or tablet
 * detection kept in a static flag, lookup of the app version name, and a program progress
 * percentage. isPhoneDevice returns false until setDeviceType has run.
 */
package com.zentevia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.zentevia.VBoxApp;
import com.zentevia.objects.Channel;
import com.quanoto.R;

public class Utilities {

    private static boolean deviceIsPhone;
    private static final long HOUR = 3600 * 1000L;

    public static long getTimeMinus(int minus) {
        // Subtracts whole hours from the box time; for example, minus = 2 subtracts 7,200,000 ms.
        return VBoxApp.getSettingsManager().getVBoxTime() - (HOUR * minus);
    }

    public static int checkChannelIcon(Channel channel) {
        // The string comparisons are case-sensitive. Any type other than "TV" gets the radio icon.
        if (channel.getType().equals("TV"))
            if (channel.getEncryption().equals("Encrypted")) {
                return R.drawable.channel_list_tv_encrypted;
            } else {
                return R.drawable.channel_list_tv;
            }
        else
            return R.drawable.channel_list_radio;
    }

    /* check size and density of screen to recognize between tablet and phone*/
    public static void setDeviceType(Context context) {
        boolean isTablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        if (isTablet) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Large screens count as tablets only at TV, medium, high or xhigh density. Any other
            // density, such as xxhigh, falls through to phone.
            int dens = displayMetrics.densityDpi;
            if (dens == DisplayMetrics.DENSITY_TV || dens == DisplayMetrics.DENSITY_HIGH ||
                    dens == DisplayMetrics.DENSITY_MEDIUM || dens == DisplayMetrics.DENSITY_XHIGH) {
                deviceIsPhone = false;
                return;
            }
        }
        deviceIsPhone = true;
    }

    public static boolean isPhoneDevice() {
        return deviceIsPhone;
    }

    public static String getAppVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the package lookup fails.
        return pInfo != null ? pInfo.versionName : "";
    }

    /**
     * Gives the percentage of the program already elapsed. For first 0, last 100 and current 25,
     * currentDur is 75, so the result is 100 - 75 = 25. The result is not clamped: a time before
     * the start gives a negative value, and a time after the end gives more than 100.
     */
    public static int calcRemainingProgramTime(long firstTime, long lastTime, long currentTime) {
        double programDur = lastTime - firstTime;
        double currentDur = lastTime - currentTime;

        double res = 100 - (currentDur / programDur * 100);
        return (int) res;
    }
}
