package com.ralverio.connect;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.tv.TvInputManager;
import android.os.Build;
import android.util.Log;

import com.ralverio.connect.model.BoardInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    private static final String TAG = Utils.class.getName();

    /**
     * Shared instance. SimpleDateFormat keeps mutable state, so it must not be used from several
     * threads at once.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
    /**
     * The pattern has no zone field, so parsing uses the UTC time zone set below.
     */
    private static final SimpleDateFormat DATE_FORMAT_UTC = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    static {
        DATE_FORMAT_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(
                Constants.PREFERENCE_VBOX, Context.MODE_PRIVATE);
    }

    /**
     * Case-insensitive substring match against either the manufacturer or the brand.
     */
    public static boolean isVBoxDevice() {
        return Build.MANUFACTURER.toLowerCase().contains(Constants.VBOX_DEVICE_PREFIX.toLowerCase())
                || Build.BRAND.toLowerCase().contains(Constants.VBOX_DEVICE_PREFIX.toLowerCase());
    }

    public static boolean isVBoxTvSourceInstalled(PackageManager manager) {
        try {
            manager.getPackageInfo(Constants.VBOX_TV_SOURCE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isVBoxTvSourceWakeupIntent(Intent intent) {
        return intent.getIntExtra(Constants.INTENT_EXTRA, 0) == Constants.EXTRA_WAKEUP_FLAG;
    }

    /**
     * The input id must be registered, because getTvInputInfo returns null for an unknown id. The
     * task flag is added only on API 28 and above.
     */
    public static Intent getVBoxTvSourceWakeupIntent(Context context, String tvInputId) {
        TvInputManager tvInputManager = (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);
        Intent intent = tvInputManager.getTvInputInfo(tvInputId).createSetupIntent();
        intent.putExtra(Constants.INTENT_EXTRA, Constants.EXTRA_WAKEUP_FLAG);

        if (Build.VERSION.SDK_INT >= 28) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Null when the package has no launcher activity or is not installed.
     */
    public static Intent getVBoxLiveTvIntent(PackageManager manager) {
        return manager.getLaunchIntentForPackage(Constants.VBOX_LIVE_TV_PACKAGE);
    }

    public static String getVBoxXmlTvTime(long millis) {
        return DATE_FORMAT.format(new Date(millis));
    }

    /**
     * Returns 0 when the string cannot be parsed. Only ParseException is caught.
     */
    public static long getTimeInMillisFromVBoxTime(String vboxTime) {
        long timeInMillis = 0;

        try {
            timeInMillis = DATE_FORMAT_UTC.parse(vboxTime).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "getTimeInMillisFromVBoxTime: could not parse: " + vboxTime, e);
        }

        return timeInMillis;
    }

    /**
     * Drops the first three characters and all dots, then cuts or pads with zeros to as many digits
     * as "258" has. For example, "xxx2.60.1" gives "2601", which becomes 260 and is at least 258, so
     * the result is true. "xxx2.6" gives 260, so the result is true. Non-digits, or fewer than three characters,
     * make this throw.
     */
    public static boolean isSupportedVersion(String version) {
        Log.d(TAG, "isSupportedVersion, supported version: " + Constants.VBOX_SETUP_SUPPORTED_VERSION + ", received: " + version);

        String supported = Constants.VBOX_SETUP_SUPPORTED_VERSION.replace(".", "");
        String received = version
                .substring(3)
                .replace(".", "");

        // keep only as many digits as the supported version has
        if (received.length() > supported.length())
            received = received.substring(0, supported.length());
        while (received.length() < supported.length())
            received += "0";

        return Integer.valueOf(received) >= Integer.valueOf(supported);
    }

    /**
     * Compares dotted versions part by part as numbers, a missing part counting as 0; each part is
     * read as its leading digits, so "2.100" is after "2.65" and "GW" reads as 0.
     */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d1 = i < x.length ? leadingNumber(x[i]) : 0;
            long d2 = i < y.length ? leadingNumber(y[i]) : 0;
            if (d1 != d2) {
                return Long.compare(d1, d2);
            }
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        long n = 0;
        for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
            n = n * 10 + (s.charAt(i) - '0');
        }
        return n;
    }

    public static boolean isQuickSetupSupported(BoardInfo info) {
        return info.isQuickSetupSupported();
    }

    public static void resetCurrentApplicationData(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Wipes all data of this app, and the system then stops its process.
        am.clearApplicationUserData();
    }

}
