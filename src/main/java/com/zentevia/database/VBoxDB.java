/*
 * Defines the SQLite schema for three local tables (programs, channels, scheduled entries) and
 * opens the database through Android's SQLiteOpenHelper. The CREATE statements are built from the
 * public column-name constants, so renaming a constant renames that column in newly created
 * databases. SQLiteOpenHelper calls onCreate when no database file exists, and onUpgrade when the
 * stored version is lower than DATABASE_VERSION. An upgrade drops and rebuilds all three tables
 * empty, then sets the settings manager's DMS change flag.
 */
package com.zentevia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zentevia.VBoxApp;
import com.zentevia.enums.Channels;
import com.zentevia.enums.Programs;

public class VBoxDB extends SQLiteOpenHelper {

    private static final String TAG = "VBoxDB";
    private static final String DATABASE_NAME = "VBox.db";
    /**
     * Raising this number makes existing installs run onUpgrade, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 3;

    protected static final String TABLE_XMLTV_PROGRAM = "xmlTv_programs";
    public static final String TABLE_XMLTV_CHANNEL = "xmlTv_channels";
    protected static final String TABLE_SCHEDULED = "scheduledPrograms";

    public static final String KEY_ROWID = "_id";
    /**
     * The programs table is also created with this constant, while KEY_PROGRAM_CHANNEL_ID and
     * KEY_SCHEDULED_CHANNEL_ID are separate literals with the same value, so all three must change
     * together.
     */
    public static final String KEY_CHANNEL_ID = "chanID";

    public static final String KEY_CHANNEL_NAME = "chan_name";
    public static final String KEY_CHANNEL_TYPE = "chan_type";
    public static final String KEY_CHANNEL_TRIPLET = "chan_triplet";
    public static final String KEY_CHANNEL_ENCRYPT = "chan_encryption";
    public static final String KEY_CHANNEL_LCN = "chan_lcn";
    public static final String KEY_CHANNEL_ICON = "chan_icon";
    public static final String KEY_CHANNEL_URL = "chan_url";
    public static final String KEY_CHANNEL_VIEWED = "chan_viewed";
    public static final String KEY_CHANNEL_FAVORITE = "chan_fav";

    public static final String KEY_PROGRAM_START = "start";
    public static final String KEY_PROGRAM_STOP = "stop";
    public static final String KEY_PROGRAM_TITLE = "title";
    public static final String KEY_PROGRAM_DESC = "desc";
    public static final String KEY_PROGRAM_LANG = "lang";
    public static final String KEY_PROGRAM_RATING = "rating";
    public static final String KEY_PROGRAM_RATING_VALUE = "rating_value";
    public static final String KEY_PROGRAM_RATING_SYSTEM = "rating_sys";
    public static final String KEY_PROGRAM_CATEGORY = "category";
    public static final String KEY_PROGRAM_CHANNEL_ID = "chanID";
    public static final String KEY_PROGRAM_SCHEDULED_TYPE = "scheduledType";
    public static final String KEY_PROGRAM_SCHEDULED_ROW = "scheduledRow";

    public static final String KEY_SCHEDULED_CHANNEL_ID = "chanID";
    public static final String KEY_SCHEDULED_TYPE = "type";
    public static final String KEY_SCHEDULED_PROGRAM_TITLE = "program_title";
    public static final String KEY_SCHEDULED_PROGRAM_DESC = "program_desc";
    public static final String KEY_SCHEDULED_PROGRAM_START = "program_start";
    public static final String KEY_SCHEDULED_PROGRAM_STOP = "program_stop";
    public static final String KEY_SCHEDULED_SERIES_ID = "series_id";

    public static final String KEY_SERIES_CHANNEL_URL = "channel";
    public static final String KEY_SERIES_ID = "series_id";
    public static final String KEY_SERIES_CRID = "crid";
    public static final String KEY_SERIES_PROGRAM_TITLE = "program_title";
    public static final String KEY_SERIES_PROGRAM_START = "program_start";
    public static final String KEY_SERIES_PROGRAM_STOP = "program_stop";
    public static final String KEY_SERIES_RECORD_ID = "schedule-record-id";
    /**
     * Names the same programs column as KEY_PROGRAM_SCHEDULED_ROW, so a value written through
     * either constant is read back through the other.
     */
    public static final String KEY_PROGRAM_CRID = "scheduledRow";

    /**
     * ORDER BY fragment that sorts by the INTEGER start column, earliest first.
     */
    public static final String START_ORDER = KEY_PROGRAM_START + " ASC";

    private static final int DEFAULT_VALUE_ZERO = 0;
    /**
     * SQLite accepts an expression as a column DEFAULT only in parentheses. strftime('%s','now')
     * gives the Unix time in seconds, evaluated for each insert that omits the column.
     */
    private static final String DEFAULT_VALUE_TIMESTAMP = "(strftime('%s', 'now'))";
    private static final String DEFAULT_VALUE_EMPTY = "NA";
    private static final String KEY_SERIES_DAYS = "days-in-week";

    /**
     * chanID is NOT NULL with no default, so an insert without it fails. Rating columns start at
     * PROGRAM_NO_RATING (0), and scheduledType and scheduledRow start at PROGRAM_NO_SCHEDULE (0),
     * so a new program row is unrated and unscheduled until updated.
     */
    private static final String TABLE_CREATE_PROGRAMS =
            "create table " + TABLE_XMLTV_PROGRAM +
                    "(_id integer primary key autoincrement, " +
                    KEY_CHANNEL_ID + " TEXT NOT NULL, " +
                    KEY_PROGRAM_START + " INTEGER DEFAULT " + DEFAULT_VALUE_TIMESTAMP + ", " +
                    KEY_PROGRAM_STOP + " INTEGER DEFAULT " + DEFAULT_VALUE_TIMESTAMP + ", " +
                    KEY_PROGRAM_TITLE + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_PROGRAM_DESC + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_PROGRAM_LANG + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_PROGRAM_RATING +" INTEGER DEFAULT " + Programs.PROGRAM_NO_RATING.getID() + ", " +
                    KEY_PROGRAM_RATING_SYSTEM + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_PROGRAM_RATING_VALUE + " INTEGER DEFAULT " + Programs.PROGRAM_NO_RATING.getID() + ", " +
                    KEY_PROGRAM_CATEGORY + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_PROGRAM_SCHEDULED_TYPE + " INTEGER DEFAULT " + Programs.PROGRAM_NO_SCHEDULE.getID() + ", " +
                    KEY_PROGRAM_SCHEDULED_ROW + " INTEGER DEFAULT " + Programs.PROGRAM_NO_SCHEDULE.getID() +
                    ");";

    /**
     * chan_viewed starts at 0 and chan_fav at CHANNEL_NO_FAV (0); CHANNEL_FAV is 1, so a favourite
     * is a row whose chan_fav is 1.
     */
    private static final String TABLE_CREATE_CHANNEL =
            "create table " + TABLE_XMLTV_CHANNEL +
                    "(_id integer primary key autoincrement, " +
                    KEY_CHANNEL_ID + " TEXT NOT NULL, " +
                    KEY_CHANNEL_NAME + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_CHANNEL_TYPE + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_CHANNEL_TRIPLET + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_CHANNEL_ENCRYPT + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_CHANNEL_LCN + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_CHANNEL_ICON + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_CHANNEL_URL + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_CHANNEL_VIEWED + " INTEGER DEFAULT " + DEFAULT_VALUE_ZERO + ", " +
                    KEY_CHANNEL_FAVORITE + " INTEGER DEFAULT " + Channels.CHANNEL_NO_FAV.getID() +
                    ");";

    private static final String TABLE_CREATE_SCHEDULED =
            "create table " + TABLE_SCHEDULED +
                    "(_id integer primary key autoincrement, " +
                    KEY_SCHEDULED_CHANNEL_ID + " TEXT NOT NULL, " +
                    KEY_SCHEDULED_TYPE + " INTEGER DEFAULT '" + Programs.PROGRAM_NO_SCHEDULE.getID() + "', " +
                    KEY_SCHEDULED_PROGRAM_TITLE + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_SCHEDULED_PROGRAM_DESC + " TEXT NOT NULL DEFAULT " + DEFAULT_VALUE_EMPTY + ", " +
                    KEY_SCHEDULED_PROGRAM_START + " INTEGER DEFAULT " + DEFAULT_VALUE_TIMESTAMP + ", " +
                    KEY_SCHEDULED_PROGRAM_STOP +
                    ", " +
                    KEY_SCHEDULED_SERIES_ID + " INTEGER DEFAULT " + DEFAULT_VALUE_TIMESTAMP + ");";

    /**
     * Protected, so instances come from a subclass or this package. The null factory selects the
     * default cursor factory, and no database is opened until a readable or writable database is
     * first requested.
     */
    protected VBoxDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction when the file is first created. None of the
     * tables references another, so their creation order is free.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE_PROGRAMS);
        db.execSQL(TABLE_CREATE_CHANNEL);
        db.execSQL(TABLE_CREATE_SCHEDULED);
    }

    /**
     * oldVersion is ignored, so every channel, program and scheduled row is lost whatever version
     * was installed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_XMLTV_PROGRAM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_XMLTV_CHANNEL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCHEDULED);
        onCreate(db);
        // Set only after onCreate has rebuilt the tables; a fresh install goes through onCreate
        // alone and leaves this flag untouched.
        VBoxApp.getSettingsManager().setDmsChangeFlag(true);
    }
}
