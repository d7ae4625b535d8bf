/*
 * Splits a time string into a trailing five-character zone suffix and a leading timestamp. It
 * parses the timestamp into epoch milliseconds and copies that into a Calendar. setTime must run
 * first: before it, getTime returns 0 and mCal, mTimeZone and mVBoxTime are null.
 */
package com.zentevia.objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VBoxTime extends VBoxObject {
    public static final String TAG = "VBoxTime";

    /**
     * The pattern has no zone field, so the digits are read in the JVM's default time zone and the
     * stored suffix does not shift the result.
     */
    private SimpleDateFormat sVBoxTimeFormatNoGMT = new SimpleDateFormat("yyyyMMddHHmmss");
    private long mCurrentTime;
    private String mVBoxTime;
    public String mTimeZone;
    public Calendar mCal;

    public VBoxTime(String errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }

    public void setTime(String time) {
        mCal = Calendar.getInstance();
        this.mVBoxTime = time;
        // the last five characters hold the time zone offset
        this.mTimeZone = this.mVBoxTime.substring(this.mVBoxTime.length() - 5);
        // Example: fourteen digits followed by "+0100" yield "+0100" as the zone and the fourteen
        // digits for parsing. The time string must hold at least five characters or substring
        // throws.
        String tmpTime = this.mVBoxTime.substring(0, this.mVBoxTime.length() - 5);

        try {
            // On a ParseException the trace is printed and mCurrentTime keeps its previous value
            // (0 on a new object), which mCal then receives.
            mCurrentTime = sVBoxTimeFormatNoGMT.parse(tmpTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mCal.setTimeInMillis(mCurrentTime);
    }

    public long getTime() {
        return mCurrentTime;
    }

    public String getVBoxTime() {
        return mVBoxTime;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    @Override
    public String toString() {
        return "VBoxTime [mCurrentTime: " + mCurrentTime + ", mVBoxTime: " + mVBoxTime + ", mTimeZone: "
                + mTimeZone + ", mCal: " + mCal + "]";
    }
}
