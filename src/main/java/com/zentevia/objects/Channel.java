/*
 * Holds one channel row as an immutable value. It can be built from a database cursor, written
 * back as ContentValues, or passed between Android components as a Parcelable. The cursor
 * constructor and getValues use the same column names. writeToParcel and the Parcel constructor
 * must keep the same field order, or a round trip will not restore the fields. The no-argument
 * constructor gives a placeholder whose strings all come from Values.VALUE_EMPTY_STRING.
 */
package com.zentevia.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zentevia.enums.Channels;
import com.zentevia.enums.Values;
import com.zentevia.utils.Logger;

public final class Channel implements Parcelable {
	private static final String TAG = Channel.class.getName();

	private final int mChanIndex;
	private final String mChanID;
	private final String mDisplayName;
	private final String mType;
	private final String mTriplet;
	private final String mEncryption;
	private final String mLcn;
	private final String mIcon;
	private final String mUrl;
	private final int mFavorite;

	/**
	 * Reads each field by column name from the cursor's current row, so the caller must have moved
	 * the cursor onto a row, and its projection must include all ten columns.
	 */
	public Channel(Cursor cursor) {
		mChanIndex = cursor.getInt(cursor
				.getColumnIndex("_id"));
		mChanID = cursor.getString(cursor
				.getColumnIndex("chanID"));
		mDisplayName = cursor.getString(cursor
				.getColumnIndex("chan_name"));
		mType = cursor.getString(cursor
				.getColumnIndex("chan_type"));
		mTriplet = cursor.getString(cursor
				.getColumnIndex("chan_triplet"));
		mEncryption = cursor.getString(cursor
				.getColumnIndex("chan_encryption"));
		mLcn = cursor.getString(cursor
				.getColumnIndex("chan_lcn"));
		mIcon = cursor.getString(cursor
				.getColumnIndex("chan_icon"));
		mUrl = cursor.getString(cursor
				.getColumnIndex("chan_url"));
		mFavorite = cursor.getInt(cursor
				.getColumnIndex("chan_fav"));
	}

	/**
	 * Placeholder channel: the index and favorite are 0, and every string field holds the same
	 * empty-string value.
	 */
	public Channel() {
		mChanIndex = 0;
		mChanID = mDisplayName = mType = mTriplet = mEncryption = mLcn = mIcon = mUrl = Values.VALUE_EMPTY_STRING
				.getString();
		mFavorite = 0;
	}

	/**
	 * Builds the column map used to store a channel row; mChanIndex is not included, so the "_id"
	 * column is never set from here.
	 */
	public ContentValues getValues() {
		final ContentValues values = new ContentValues();
		values.put("chanID", mChanID);
		values.put("chan_name", mDisplayName);
		values.put("chan_type", mType);
		values.put("chan_triplet", mTriplet);
		values.put("chan_encryption", mEncryption);
		values.put("chan_lcn", mLcn);

		values.put("chan_icon", mIcon);
		values.put("chan_url", mUrl);
		values.put("chan_fav", mFavorite);
		return values;
	}

	/**
	 * True when the type string equals the radio channel type value; each call also logs the whole
	 * channel.
	 */
	public boolean isRadio() {
		Logger.i(TAG, "isRadio: " + toString());
		return mType.equals(Channels.CHANNEL_TYPE_RADIO.getValue());
	}

	public int getChanIndex() {
		return mChanIndex;
	}

	public String getChanID() {
		return mChanID;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getTriplet() {
		return mTriplet;
	}

	public String getEncryption() {
		return mEncryption;
	}

	public String getLcn() {
		return mLcn;
	}

	public String getType() {
		return mType;
	}

	public String getIcon() {
		return mIcon;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getFavorite() {
		return mFavorite;
	}

	@Override
	public String toString() {
		return "Channel [mChanID=" + mChanID + ", mDisplayName=" + mDisplayName
				+ ", mType=" + mType + ", mTriplet=" + mTriplet
				+ ", mEncryption=" + mEncryption + ", mLcn=" + mLcn
				+ ", mIcon=" + mIcon + ", mUrl=" + mUrl + "]";
	}

	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
		@Override
		public Channel createFromParcel(Parcel in) {
			return new Channel(in);
		}

		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes: index, ID, name, triplet, encryption, LCN,
	 * type, icon, URL, favorite. The type comes after the LCN here rather than in declaration
	 * order, and moving one read without its write would shift every later string.
	 */
	protected Channel(Parcel in) {
		mChanIndex = in.readInt();
		mChanID = in.readString();
		mDisplayName = in.readString();
		mTriplet = in.readString();
		mEncryption = in.readString();
		mLcn = in.readString();
		mType = in.readString();
		mIcon = in.readString();
		mUrl = in.readString();
		mFavorite = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the format that the Parcel constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mChanIndex);
		dest.writeString(mChanID);
		dest.writeString(mDisplayName);
		dest.writeString(mTriplet);
		dest.writeString(mEncryption);
		dest.writeString(mLcn);
		dest.writeString(mType);
		dest.writeString(mIcon);
		dest.writeString(mUrl);
		dest.writeInt(mFavorite);
	}
}
