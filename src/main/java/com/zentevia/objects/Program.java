/*
 * Holds one program guide entry that can be read from a cursor, written back as ContentValues and
 * passed as a Parcelable. An index of 0 marks a placeholder: the two extra constructors and the
 * emptyProgram factories fill every text field with "Information not available" and leave rating
 * off. Most fields are final; only the scheduled type and scheduled row stay assignable. hasRating
 * is derived once, from the rating system, and it controls which rating columns getValues writes.
 */
package com.zentevia.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zentevia.enums.Programs;

/**
 * Class that wraps information about a program.
 * 
 */
public class Program implements Parcelable {
    /**
     * Sentinel 0, used for the index of placeholder programs and for their default times and
     * scheduled row.
     */
    private static final int EMPTY = 0;
	private static final String NO_INFO = "Information not available";
    public final long mProgramIndex;
    public final String mChanID;
    public final String mTitle;
    public final String mDesc;
    private final String mCrid;
    public final long mStart;
    public final long mStop;
    private final String mLang;
    private final String mRateSystem;
    public final String mRateValue;
    private final String mCategory;
    public int mScheduledType;
    public long mScheduledRow;
    private final boolean hasRating;

    /**
     * Placeholder for a channel with start and stop both 0; isEmpty returns true for it.
     */
    public static Program emptyProgram(String chanId) {
        return new Program(chanId, 0, 0);
    }

    /**
     * Placeholder covering a time span. For example, emptyProgram("c1", 1000, 5000) gives index 0,
     * those two times and NO_INFO for the title and description, so isEmpty is true.
     */
    public static Program emptyProgram(String chanId, long start, long stop) {
        return new Program(chanId, start, stop);
    }

    /**
     * Emptiness is judged only by the index, so a cursor row whose "_id" is 0 also counts as
     * empty.
     */
    public boolean isEmpty() {
        return mProgramIndex == EMPTY;
    }

    /**
     * Reads every column from the cursor's current row, so the projection must contain each named
     * column.
     */
    public Program(Cursor cursor) {
        mProgramIndex = cursor.getLong(cursor
                .getColumnIndex("_id"));
        mChanID = cursor.getString(cursor
                .getColumnIndex("chanID"));
        mTitle = cursor.getString(cursor
                .getColumnIndex("title"));
        mDesc = cursor.getString(cursor
                .getColumnIndex("desc"));
        mCrid = cursor.getString(cursor
                .getColumnIndex("scheduledRow"));
        mStart = cursor.getLong(cursor
                .getColumnIndex("start"));
        mStop = cursor.getLong(cursor
                .getColumnIndex("stop"));
        mLang = cursor.getString(cursor
                .getColumnIndex("lang"));
        mRateSystem = cursor.getString(cursor
                .getColumnIndex("rating_sys"));
        mRateValue = cursor.getString(cursor
                .getColumnIndex("rating_value"));
        mCategory = cursor.getString(cursor
                .getColumnIndex("category"));
        mScheduledType = cursor.getInt(cursor
                .getColumnIndex("scheduledType"));
        mScheduledRow = cursor.getLong(cursor
                .getColumnIndex("scheduledRow"));

        // A rating system of "NA" marks a program without rating
        if (mRateSystem.equals("NA")) {
            hasRating = false;
        } else {
            hasRating = true;
        }
    }

    /**
     * Placeholder with no channel: the channel ID is NO_INFO as well, and both times are 0.
     */
    public Program() {
        mProgramIndex = EMPTY;
        mChanID = mTitle = mDesc = mCrid = mLang = mRateSystem = mRateValue = mCategory = NO_INFO;
        mStart = mStop = EMPTY;
        hasRating = false;
        mScheduledType = 0;
        mScheduledRow = EMPTY;
    }

    public Program(String chanID, long start, long stop) {
        mProgramIndex = EMPTY;
        mChanID = chanID;
        mTitle = mDesc = mCrid = mLang = mRateSystem = mRateValue = mCategory = NO_INFO;
        mStart = start;
        mStop = stop;
        hasRating = false;
        mScheduledType = 0;
        mScheduledRow = EMPTY;
    }

    public long getProgramIndex() {
        return mProgramIndex;
    }

    public String getChanID() {
        return mChanID;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getCrid() {
        return mCrid;
    }

    public long getStart() {
        return mStart;
    }

    public long getStop() {
        return mStop;
    }

    public String getLang() {
        return mLang;
    }

    public String getRateSystem() {
        return mRateSystem;
    }

    public String getRateValue() {
        return mRateValue;
    }

    public String getCategory() {
        return mCategory;
    }

    public boolean hasRating() {
        return hasRating;
    }

    /**
     * True for any scheduled type other than the "no schedule" id, so a reminder also counts as
     * scheduled.
     */
    public boolean isScheduled() {
        return mScheduledType != Programs.PROGRAM_NO_SCHEDULE.id;
    }

    /**
     * Narrower than isScheduled: true only for the reminder id.
     */
    public boolean hasReminder() {
        return mScheduledType == Programs.PROGRAM_REMINDER.id;
    }

    public int getScheduledType() {
        return mScheduledType;
    }

    /**
     * Changes only the in-memory value; getValues does not include the scheduled type, so it is
     * not stored through that map.
     */
    public void setScheduled(int scheduledType) {
        mScheduledType = scheduledType;
    }

    public long getScheduledRow() {
        return mScheduledRow;
    }

    /**
     * Builds the column map for a program row, without the index or the scheduled type. The rating
     * system and value are added only when hasRating is true. The "rating" flag column is always
     * set to either the has-rating id or the no-rating id. When the program has no rating, the
     * rating_sys and rating_value keys are absent, so an update leaves those columns as they were.
     */
    public ContentValues getValues() {
        final ContentValues values = new ContentValues();
        values.put("chanID", mChanID);
        values.put("start", mStart);
        values.put("stop", mStop);
        values.put("title", mTitle);
        values.put("desc", mDesc);
        values.put("scheduledRow", mCrid);
        values.put("lang", mLang);
        if (hasRating) {
            values.put("rating_sys",
                    mRateSystem);
            values.put("rating_value", mRateValue);
            values.put("rating",
                    Programs.PROGRAM_HAS_RATING.id);
        } else {
            values.put("rating",
                    Programs.PROGRAM_NO_RATING.id);
        }

        values.put("category", mCategory);
        return values;
    }

    @Override
    public String toString() {
        return "Program [mProgramIndex=" + mProgramIndex + ", mChanID="
                + mChanID + ", mTitle=" + mTitle + ", mDesc=" + mDesc
                + ", mCrid=" + mCrid + ", mStart=" + mStart + ", mStop="
                + mStop + ", mLang=" + mLang + ", mRateSystem=" + mRateSystem
                + ", mRateValue=" + mRateValue + ", mCategory=" + mCategory
                + ", mScheduledType=" + mScheduledType + ", mScheduledRow="
                + mScheduledRow + ", hasRating=" + hasRating + "]";
    }

    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    /**
     * Must read in the same order that writeToParcel writes. hasRating travels as a single byte,
     * where any non-zero value means true.
     */
    protected Program(Parcel in) {
        mProgramIndex = in.readLong();
        mChanID = in.readString();
        mTitle = in.readString();
        mDesc = in.readString();
        mCrid = in.readString();
        mStart = in.readLong();
        mStop = in.readLong();
        mLang = in.readString();
        mRateSystem = in.readString();
        mRateValue = in.readString();
        mCategory = in.readString();
        mScheduledType = in.readInt();
        mScheduledRow = in.readLong();
        hasRating = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mProgramIndex);
        dest.writeString(mChanID);
        dest.writeString(mTitle);
        dest.writeString(mDesc);
        dest.writeString(mCrid);
        dest.writeLong(mStart);
        dest.writeLong(mStop);
        dest.writeString(mLang);
        dest.writeString(mRateSystem);
        dest.writeString(mRateValue);
        dest.writeString(mCategory);
        dest.writeInt(mScheduledType);
        dest.writeLong(mScheduledRow);
        // A boolean goes out as a single byte, 1 or 0, which the Parcel constructor reads back
        // last.
        dest.writeByte((byte) (hasRating ? 1 : 0));
    }
}
