/*
 * Holds one recording entry in public mutable fields; it can be created empty, from a cursor or
 * from a Parcel. getState maps the state string to one of the STATE_ integer codes. A cursor-built
 * record fills only the channel ID, index, titles, description and times, so the state, URL, local
 * target, error and series ID stay null until set. The Parcel constructor and writeToParcel share
 * one field order.
 */
package com.zentevia.objects;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * Class that wraps information about a record.
 * 
 */
public class Record implements Parcelable {
    /**
     * State strings matched by getState. Matching is exact and case-sensitive, so "External" must
     * keep its capital E.
     */
    public static final String EXTERNAL = "External";
    public static final String SCHEDULED = "scheduled";
    public static final String RECORDING = "recording";
    public static final String RECORDED = "recorded";

    public static final int STATE_RECORDED = 0;
    public static final int STATE_EXTERNAL = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_SCHEDULED = 3;
    public static final int STATE_REMINDER = 4;

    public String mChanID;
    public int mRecID;
    public long mStart;
    public long mStop;
    public String mChanName;
    public String mTitle;
    public String mDesc;
    public String mState;
    public String mErrorDesc;
    public String mLocalTarget;
    public String mURL;
    public String mSeriesId;

    public static final String OFFLINE_COMPLETE = "Download complete";
    public static final String OFFLINE_DOWNLOADING = "Downloading";

    public Record() {

    }

    /**
     * Reads the row at the cursor's current position. The start time has its seconds set to 0 in
     * the default time zone, and the milliseconds are kept, so 20:15:42.250 becomes 20:15:00.250.
     * The stop time is stored unchanged.
     */
    public Record(Cursor cursor) {
        mRecID = cursor.getInt(cursor
                .getColumnIndex("_id"));
        mChanID = cursor.getString(cursor
                .getColumnIndex("chanID"));
        mChanName = cursor.getString(cursor
                .getColumnIndex("program_title"));
        mTitle = cursor.getString(cursor
                .getColumnIndex("program_title"));
        mDesc = cursor.getString(cursor
                .getColumnIndex("program_desc"));
        mStart = cursor.getLong(cursor
                .getColumnIndex("program_start"));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(mStart);
        start.set(Calendar.SECOND, 0);
        mStart = start.getTimeInMillis();
        mStop = cursor.getLong(cursor
                .getColumnIndex("program_stop"));

    }

    /**
     * Maps mState to a code with a string switch, and any value outside the four strings yields
     * -1. mState must be set first, because a switch on a null string throws NullPointerException.
     */
    public int getState() {
        switch (mState) {
        case RECORDED:
            return STATE_RECORDED;
        case SCHEDULED:
            return STATE_SCHEDULED;
        case EXTERNAL:
            return STATE_EXTERNAL;
        case RECORDING:
            return STATE_RECORDING;
        default:
            break;
        }
        return -1;
    }

    /**
     * A record belongs to a series when mSeriesId is neither null nor empty.
     */
    public boolean isSeriesRecord() {
        return !TextUtils.isEmpty(mSeriesId);
    }

    @Override
    public String toString() {
        return "Record [mChanID=" + mChanID + ", mRecID=" + mRecID
                + ", mStart=" + mStart + ", mStop=" + mStop + ", mChanName="
                + mChanName + ", mTitle=" + mTitle + ", mState=" + mState
                + ", mURL=" + mURL + ", mLocalTarget=" + mLocalTarget
                + ", mErrorDesc=" + mErrorDesc + ", mSeriesId=" + mSeriesId
                + "]";
    }

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes. Here the URL comes before the local target and the
     * error description, which differs from the declaration order.
     */
    protected Record(Parcel in) {
        mChanID = in.readString();
        mRecID = in.readInt();
        mStart = in.readLong();
        mStop = in.readLong();
        mChanName = in.readString();
        mTitle = in.readString();
        mDesc = in.readString();
        mState = in.readString();
        mURL = in.readString();
        mLocalTarget = in.readString();
        mErrorDesc = in.readString();
        mSeriesId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mChanID);
        dest.writeInt(mRecID);
        dest.writeLong(mStart);
        dest.writeLong(mStop);
        dest.writeString(mChanName);
        dest.writeString(mTitle);
        dest.writeString(mDesc);
        dest.writeString(mState);
        dest.writeString(mURL);
        dest.writeString(mLocalTarget);
        dest.writeString(mErrorDesc);
        dest.writeString(mSeriesId);
    }

}
