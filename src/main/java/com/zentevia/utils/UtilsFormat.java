/*
 * Converts epoch milliseconds to and from fixed text patterns, using the default locale and time
 * zone. Four formatters are shared statics; only toProgramTime holds the class lock while
 * formatting. The two HH:mm:ss:SSS methods build a new formatter on each call.
 */
package com.zentevia.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UtilsFormat {

    /**
     * The box timestamp format: 14 digits running from year down to seconds, used by both
     * toVboxTime and fromVboxTime.
     */
    private final static SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private final static SimpleDateFormat sDateFormat = new SimpleDateFormat("dd/MM/yy");
    private final static SimpleDateFormat sProgramFormat = new SimpleDateFormat("HH:mm");
    private final static SimpleDateFormat sRecordedProgramFormat = new SimpleDateFormat("HH:mm:ss");


    public synchronized static String toProgramTime(long calendar) {
        // Zero means "no time" and is shown as a placeholder instead of being formatted.
        return calendar == 0 ? "--:--" : sProgramFormat.format(calendar);
    }

    public static String toVboxTime(long calendar) {
        return sFormat.format(calendar);
    }

    public static String toDate(long calendar) {
        return sDateFormat.format(calendar);
    }

    /**
     * Returns 0 when parsing fails, which toProgramTime then displays as "--:--".
     */
    public static long fromVboxTime(String dateStr) {
        try {
            return sFormat.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getTimeFormat(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
        return formatter.format(time);
    }

    public static String getSecondsFormat(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
        return formatter.format(time);
    }

    public static String getRecordedProgramFormat(long time) {
        return sRecordedProgramFormat.format(time);
    }

    /**
     * The size is picked by thresholds. For example, 2048 MB gives gb = 2.0, so "2.0 GB". Exactly
     * 1024 MB gives gb = 1.0, which is not above 1, so it shows "1024.0 MB".
     */
    public static String formatExternalStorageSize(long sizeMB) {
        double gb = sizeMB / 1024.0;
        double tb = gb / 1024.0;
        DecimalFormat df = new DecimalFormat("0.0");

        if (tb > 1) {
            return df.format(tb).concat(" TB");
        } else if (gb > 1) {
            return df.format(gb).concat(" GB");
        } else
            return df.format(sizeMB).concat(" MB");
    }
}
