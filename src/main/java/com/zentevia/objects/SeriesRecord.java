/*
 * Holds one series recording entry in public mutable fields, created empty or from a cursor;
 * unlike Record, it is not Parcelable. The cursor constructor fills only the index, title, series
 * ID and times.
 */
package com.zentevia.objects;

import android.database.Cursor;

import java.util.Calendar;

public class SeriesRecord {
	public static final String EXTERNAL = "External";
	public static final String SCHEDULED = "scheduled";
	public static final String RECORDING = "recording";
	public static final String RECORDED = "recorded";

	public static final int STATE_RECORDED = 0;
	public static final int STATE_EXTERNAL = 1;
	public static final int STATE_RECORDING = 2;
	public static final int STATE_SCHEDULED = 3;
	public static final int STATE_REMINDER = 4;

	public int mRecID;
	public long mStart;
	public long mStop;
	public String mChanID;
	public String mChanURL;
	public String mTitle;
	public String mState;
	public String mSeriesID;
	public String mDays;

	public SeriesRecord() {

	}

	/**
	 * As in Record, the start time has its seconds zeroed in the default time zone while the
	 * milliseconds are kept. The channel fields, state and days stay null.
	 */
	public SeriesRecord(Cursor cursor) {
		mRecID = cursor.getInt(cursor.getColumnIndex("_id"));
		mTitle = cursor.getString(cursor.getColumnIndex("program_title"));
		mSeriesID = cursor.getString(cursor.getColumnIndex("series_id"));
		mStart = cursor.getLong(cursor.getColumnIndex("program_start"));
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(mStart);
		start.set(Calendar.SECOND, 0);
		mStart = start.getTimeInMillis();
		mStop = cursor.getLong(cursor.getColumnIndex("program_stop"));

	}

	/**
	 * Compares mState with three strings in turn and treats every other value as scheduled, so
	 * unlike Record.getState it never returns -1. mState must not be null.
	 */
	public int getState() {
		if (mState.equals(RECORDED)) {
			return STATE_RECORDED;
		} else if (mState.equals(EXTERNAL)) {
			return STATE_EXTERNAL;
		} else if (mState.equals(RECORDING)) {
			return STATE_RECORDING;
		}
		return STATE_SCHEDULED;
	}

	@Override
	public String toString() {
		return "Record [mChanURL=" + mChanURL + ", mSeriesID=" + mSeriesID + ", mStart=" + mStart + ", mStop=" + mStop + ", mRecID=" + mRecID + ", mTitle=" + mTitle + ", mDays=" + mDays + "]";
	}

}
