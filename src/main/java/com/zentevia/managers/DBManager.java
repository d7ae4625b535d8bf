/*
 * Wraps the app's SQLite database with queries and writes over three tables: xmlTv_channels,
 * xmlTv_programs and scheduledPrograms. Most lookups return a Cursor already on its first row. An
 * empty result is signalled in one of two ways: either the cursor is closed and null is returned,
 * or it is closed and NoChannelFoundException or NoProgramsAvailableException is thrown. Callers
 * close the cursors they receive. A reminder is written in two steps: a scheduledPrograms row is
 * added, then the matching xmlTv_programs row gets scheduledType and scheduledRow pointing back at
 * it; removal undoes both. Each bulk insert runs in a single transaction.
 */
package com.zentevia.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zentevia.database.VBoxDB;
import com.zentevia.enums.Channels;
import com.zentevia.enums.Programs;
import com.zentevia.exceptions.NoChannelFoundException;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.objects.Program;
import com.zentevia.utils.Logger;
import com.zentevia.utils.UtilsFormat;

import java.util.Calendar;
import java.util.List;

/**
 * Singleton over one writable database held in a static field. Only the Context from the
 * getInstance call that opens it is used.
 */
public class DBManager extends VBoxDB
{
    private static final String TAG = DBManager.class.getName();
    /**
     * Static handle used by every method; opened in the constructor and set to null by close.
     */
    private static SQLiteDatabase mDB;
    private static DBManager singleManager;
    
    private DBManager(Context context)
    {
        super(context);
        // Opened writable so inserts, updates and deletes share this one handle.
        mDB = this.getWritableDatabase();
    }
    
    /**
     * The context matters only on the call that builds the instance; later calls ignore it.
     */
    public static DBManager getInstance(Context context)
    {
        if (singleManager == null)
            singleManager = new DBManager(context);
        
        return singleManager;
    }
    
    public void insertRowIntoTable(String table, ContentValues initialValues) throws SQLException
    {
        // insertOrThrow raises SQLException on a constraint failure, whereas insert would return
        // -1.
        mDB.insertOrThrow(table, null, initialValues);
    }
    
    public void insertChannel(ContentValues initialValues) throws SQLException
    {
        mDB.insertOrThrow("xmlTv_channels", null, initialValues);
    }
    
    public int getChannelCount()
    {
        // Counts every channel row. ChannelManager wraps navigation at this count and treats it as
        // the last _id.
        return (int) DatabaseUtils.queryNumEntries(mDB, "xmlTv_channels");
    }
    
    public Cursor getChannelByID(String chanID) throws SQLException
    {
        // Returns null when no channel has this chanID; otherwise the cursor is already on the
        // matching row.
        Cursor mCursor = mDB.query("xmlTv_channels", null,
                "chanID=?",
                new String[]{chanID},
                null, null, null, null);
        
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            mCursor = null;
        }
        
        return mCursor;
    }
    
    public Cursor getChannelByLcn(String channelLcn) throws SQLException
    {
        Cursor mCursor = mDB.query("xmlTv_channels", null,
                "chan_lcn=?",
                new String[]{channelLcn},
                null, null, null, null);
        
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            mCursor = null;
        }
        
        return mCursor;
    }
    
    /**
     * Throws instead of returning null, so callers must catch NoChannelFoundException. The cursor
     * is closed before the throw.
     */
    public Cursor getChannelByIndex(int channelIndex) throws SQLException, NoChannelFoundException
    {
        Cursor mCursor = mDB.query("xmlTv_channels", null,
                "_id=?",
                new String[]{String.valueOf(channelIndex)},
                null, null, null, null);
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            throw new NoChannelFoundException(channelIndex);
        }
        
        return mCursor;
    }
    
    /**
     * Sets chan_fav on the row matching chanID; isFavorite is expected to be one of the Channels
     * favorite ids.
     */
    public void setChannelFavoriteByChanID(String chanID, int isFavorite) throws SQLException
    {
        ContentValues oUpdatedVal = new ContentValues();
        oUpdatedVal.put("chan_fav", isFavorite);
        mDB.update("xmlTv_channels", oUpdatedVal, "chanID=?", new String[]{chanID});
    }
    
    /**
     * channelIndex is the row _id, the same index ChannelManager navigates by.
     */
    public void setChannelFavoriteByIndex(int channelIndex, int isFavorite) throws SQLException
    {
        ContentValues oUpdatedVal = new ContentValues();
        oUpdatedVal.put("chan_fav", isFavorite);
        mDB.update("xmlTv_channels", oUpdatedVal, "_id=?", new String[]{String.valueOf(channelIndex)});
    }
    
    public void incrementChannelViewedByID(String chanID) throws SQLException
    {
        // Reads the current count from the first-row cursor, adds one and writes it back. The
        // chanID must exist, because getChannelByID returns null for an unknown ID.
        Cursor mCursor = getChannelByID(chanID);
        ContentValues oUpdatedVal = new ContentValues();
        oUpdatedVal.put("chan_viewed", mCursor.getInt(mCursor.getColumnIndex("chan_viewed")) + 1);
        mCursor.close();
        mDB.update("xmlTv_channels", oUpdatedVal, "chanID=?", new String[]{chanID});
    }
    
    /**
     * Every inserted channel is marked favorite; this writes into the caller's ContentValues. If
     * any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back the
     * whole batch.
     */
    public void insertChannelList(List<ContentValues> chansVal) throws SQLException
    {
        Logger.i(TAG, "Inserting " + chansVal.size() + " channels into DB");
        Logger.d(TAG, "Starting insert of channels: " + UtilsFormat.getTimeFormat(Calendar.getInstance().getTimeInMillis()));
        mDB.beginTransaction();
        try {
            for (ContentValues oVal : chansVal) {
                oVal.put("chan_fav", Channels.CHANNEL_FAV.id);
                mDB.insertOrThrow("xmlTv_channels", null, oVal);
            }
            mDB.setTransactionSuccessful();
        } finally {
            mDB.endTransaction();
        }
        Logger.d(TAG, "Finished inserting channels: " + UtilsFormat.getTimeFormat(Calendar.getInstance().getTimeInMillis()));
    }
    
    public long getRowCount(String tablename, String whereColumn, String whereVal)
    {
        // The column name is joined into the clause as text; only the value is bound as an
        // argument.
        String whereClause = whereColumn + "=?";
        return DatabaseUtils.queryNumEntries(mDB, tablename, whereClause, new String[]{whereVal});
    }
    
    /**
     * Whole channel table; returns null when it is empty.
     */
    public Cursor getChannels() throws SQLException
    {
        Cursor mCursor = mDB.query("xmlTv_channels",
                null,
                null,
                null,
                null, null, null, null);
        
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            mCursor = null;
        }
        
        return mCursor;
    }
    
    /**
     * Returns null when no channel is marked favorite.
     */
    public Cursor getFavoriteChannels() throws SQLException
    {
        Cursor mCursor = mDB.query("xmlTv_channels", null,
                "chan_fav=?",
                new String[]{String.valueOf(Channels.CHANNEL_FAV.id)},
                null, null, null, null);
        
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            mCursor = null;
        }
        
        return mCursor;
    }
    
    /**
     * Deletes every channel row with this chanID and logs how many rows were removed.
     */
    public void removeChannel(String chanID) throws SQLException
    {
        int result = mDB.delete("xmlTv_channels", "chanID=?", new String[]{chanID});
        Logger.i(TAG, "Deleted " + result + " channel");
    }
    
    public void insertProgram(ContentValues initialValues) throws SQLException
    {
        mDB.insertOrThrow("xmlTv_programs", null, initialValues);
    }
    
    /**
     * Same single-transaction pattern as insertChannelList: a failing row rolls back all programs
     * in the list.
     */
    public void insertProgramList(List<ContentValues> prgmsVal) throws SQLException
    {
        Logger.i(TAG, "Inserting " + prgmsVal.size() + " programs into DB");
        Logger.d(TAG, "Starting insert of programs: " + UtilsFormat.getTimeFormat(Calendar.getInstance().getTimeInMillis()));
        mDB.beginTransaction();
        try {
            for (ContentValues oVal : prgmsVal) {
                mDB.insertOrThrow("xmlTv_programs", null, oVal);
            }
            mDB.setTransactionSuccessful();
        } finally {
            mDB.endTransaction();
        }
        Logger.d(TAG, "Finished insert of programs: " + UtilsFormat.getTimeFormat(Calendar.getInstance().getTimeInMillis()));
    }
    
    /**
     * All programs for one channel; returns null when the channel has none.
     */
    public Cursor getProgramsForChannel(String channelID) throws SQLException
    {
        Cursor mCursor = mDB.query("xmlTv_programs", null,
                "chanID=?",
                new String[]{channelID},
                null, null, null, null);
        
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            mCursor = null;
        }
        
        return mCursor;
    }
    
    /**
     * Matches programs still running at start or later, because stop >= start; for example, start
     * 1000 matches a program running 900–1100.
     */
    public Cursor getProgramForChannelStarting(String chanID, long start) throws SQLException
    {
        Cursor mCursor = mDB.query("xmlTv_programs", null,
                "chanID=? AND stop >=?",
                new String[]{chanID, String.valueOf(start)},
                null, null, null, null);
        
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            mCursor = null;
        }
        
        return mCursor;
    }
    
    /**
     * Overlap test: a program matches if it ends at or after windowStart and starts at or before
     * windowStop. For window 1000–2000, a program 500–1200 matches and one at 2100–2500 does not.
     */
    public Cursor getProgramsForChannel(String chanID,
                                        long windowStart, long windowStop) throws SQLException
    {
        Cursor mCursor = mDB.query("xmlTv_programs", null,
                "chanID=? AND stop >=? AND start <=?",
                new String[]{chanID, String.valueOf(windowStart), String.valueOf(windowStop)},
                null, null, null, null);
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            mCursor = null;
        }
        
        return mCursor;
    }
    
    /**
     * Looks up a program by its row _id and throws when none exists.
     */
    public Cursor getProgramByIndex(int programIdx) throws SQLException, NoProgramsAvailableException
    {
        Cursor mCursor = mDB.query("xmlTv_programs", null,
                "_id=?",
                new String[]{String.valueOf(programIdx)},
                null, null, null, null);
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            throw new NoProgramsAvailableException();
        }
        return mCursor;
    }
    
    //Returns a cursor containing the scheduled recording programs
    public Cursor getScheduledRecordingPrograms()
    {
        // The exception escapes without a throws clause, so it is unchecked. Callers get an
        // exception rather than null when nothing is scheduled.
        Cursor mCursor = mDB.query("xmlTv_programs", null,
                "scheduledType=?",
                new String[]{String.valueOf(Programs.PROGRAM_SCHEDULED_RECORDING.id)},
                null, null, null, null);
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            throw new NoProgramsAvailableException();
        }
        return mCursor;
    }
    
    /**
     * Updates any program on the channel whose start equals start or whose stop equals stop, so
     * more than one row can change.
     */
    public void setProgramScheduledForRecording(String chanID, long start, long stop, int scheduleType, int scheduleRow)
    {
        ContentValues oUpdatedVal = new ContentValues();
        oUpdatedVal.put("scheduledType", scheduleType);
        oUpdatedVal.put("scheduledRow", scheduleRow);
        String whereClause = "chanID=? AND (start=? OR stop=?)";
        mDB.update("xmlTv_programs", oUpdatedVal, whereClause,
                new String[]{chanID, String.valueOf(start), String.valueOf(stop)});
    }
    
    /**
     * insert returns -1 rather than throwing. On success the result is updateReminderForProgram's
     * value (0, 1 or -1), not the new reminder row ID, which is stored in scheduledRow instead.
     */
    public long insertProgramReminder(Program oProgram)
    {
        ContentValues insertVal = new ContentValues();
        insertVal.put("chanID", oProgram.mChanID);
        insertVal.put("type", Programs.PROGRAM_REMINDER.id);
        insertVal.put("program_title", oProgram.mTitle);
        insertVal.put("program_desc", oProgram.mDesc);
        insertVal.put("program_start", oProgram.mStart);
        insertVal.put("program_stop", oProgram.mStop);
        insertVal.put("series_id", 0);
        
        long rowID = mDB.insert("scheduledPrograms", null, insertVal);
        if (rowID == -1) {
            Logger.e(TAG, "No Program for " + oProgram.mChanID + " starting at: " + oProgram.mStart);
            return -1;
        } else {
            return updateReminderForProgram(oProgram.mChanID, oProgram.mStart, rowID, Programs.PROGRAM_REMINDER.id);
        }
    }
    
    /**
     * oProgram is used only in the failure log message; the row is built from channelID, title and
     * start.
     */
    public long insertEmptyProgramReminder(Program oProgram, String channelID, String title, long start)
    {
        ContentValues insertVal = new ContentValues();
        insertVal.put("chanID", channelID);
        insertVal.put("type", Programs.PROGRAM_REMINDER.id);
        insertVal.put("program_title", title);
        insertVal.put("program_desc", "");
        insertVal.put("program_start", start);
        //Empty reminders last ten minutes
        insertVal.put("program_stop", start + 600000L);
        insertVal.put("series_id", 0);
        
        long rowID = mDB.insert("scheduledPrograms", null, insertVal);
        if (rowID == -1) {
            Logger.e(TAG, "No Program for " + channelID + " starting at: " + oProgram.mStart);
            return -1;
        } else {
            return updateReminderForProgram(channelID, start, rowID, Programs.PROGRAM_REMINDER.id);
        }
    }
    
    public void removeReminderForProgram(long reminderRow, String channelID, long start)
    {
        // The reminder row and the program's schedule columns are cleared independently; the
        // second step runs even if the first deleted nothing.
        int numRowsAffectedInRemoveRow = mDB.delete("scheduledPrograms",
                "_id=?",
                new String[]{String.valueOf(reminderRow)});
        
        ContentValues updatedValue = new ContentValues();
        // Both columns are reset to the PROGRAM_NO_SCHEDULE id, so scheduledRow no longer points
        // at any reminder.
        updatedValue.put("scheduledType", Programs.PROGRAM_NO_SCHEDULE.id);
        updatedValue.put("scheduledRow", Programs.PROGRAM_NO_SCHEDULE.id);
        
        // In SQLite, == is the same equality test as =, so this matches the program's exact start
        // time.
        int numRowsAffectedInUpdateProgram =  mDB.update("xmlTv_programs", updatedValue,
                "chanID=? AND start ==?",
                new String[]{channelID, String.valueOf(start)});
        
        // Success is logged only when each step touched exactly one row.
        if (numRowsAffectedInRemoveRow == 1 && numRowsAffectedInUpdateProgram == 1) {
            Logger.d(TAG, "Reminder deleted!");
        } else {
            Logger.e(TAG, "Error deleting reminder");
        }
    }
    
    /**
     * Matches the program by channel and exact start. An update count of 0 (no such program) or 1
     * is returned unchanged and is not treated as an error; more than one matching row returns -1.
     */
    public long updateReminderForProgram(String channelID, long start, long row, int scheduleType) {
        ContentValues updatedValue = new ContentValues();
        updatedValue.put("scheduledType", scheduleType);
        updatedValue.put("scheduledRow", row);
        
        int numRowsAffected =  mDB.update("xmlTv_programs", updatedValue,
                "chanID=? AND start ==?",
                new String[]{channelID, String.valueOf(start)});
        
        long to_return;
        Logger.d(TAG, "Reminder for row: "+ numRowsAffected);
        if (numRowsAffected == 1 || numRowsAffected == 0) {
            Logger.d(TAG, "Schedule set for program, " + channelID + " starting: " +
                    start);
            to_return = numRowsAffected;
        } else {
            to_return = -1;
            Logger.e(TAG, "Error setting schedule for program, " + channelID + " starting: " +
                    start);
        }
        
        return to_return;
    }
    
    /**
     * Returns every reminder row and throws NoProgramsAvailableException when there are none.
     */
    public Cursor getProgramReminders() {
        Cursor mCursor = mDB.query("scheduledPrograms", null, null, null, null, null, null, null);
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            throw new NoProgramsAvailableException();
        }
        return mCursor;
    }
    
    /**
     * Looks up one reminder by the row ID that scheduledRow stores.
     */
    public Cursor getProgramReminder(long reminderRow) {
        Cursor mCursor = mDB.query("scheduledPrograms", null,
                "_id=?",
                new String[]{String.valueOf(reminderRow)},
                null, null, null, null);
        if (!mCursor.moveToFirst()) {
            mCursor.close();
            throw new NoProgramsAvailableException();
        }
        
        return mCursor;
    }
    
    public void removeProgramsByStartingBetween(long start, long stop) throws SQLException
    {
        // BETWEEN includes both ends, so programs starting exactly at start or at stop are
        // deleted.
        int result = mDB.delete("xmlTv_programs",
                "start BETWEEN ? AND ?",
                new String[]{String.valueOf(start), String.valueOf(stop)});
        Logger.i(TAG, "Deleted " + result + " programs");
    }
    
    public void removeProgramsEndingBefore(long start) throws SQLException
    {
        // Deletes programs whose stop is strictly greater than the given value.
        int result = mDB.delete("xmlTv_programs",
                "stop> ?",
                new String[]{String.valueOf(start)});
        Logger.i(TAG, "Deleted " + result + " programs");
    }
    
    public void removeAllXmlTvRowsFromCurrentDB() {
        long totalRemoved = 0;
        // A where clause of "1" makes delete remove all rows and return the count.
        totalRemoved += mDB.delete("xmlTv_channels", "1", null);
        totalRemoved += mDB.delete("xmlTv_programs", "1", null);
        totalRemoved += mDB.delete("scheduledPrograms", "1", null);
        //Resets the autoincrement counters of the channels and programs tables
        mDB.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'xmlTv_channels'");
        mDB.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'xmlTv_programs'");
        Logger.d(TAG, "Total rows removed: " + totalRemoved);
    }
    
    public void removeXmlTvProgramsFromCurrentDB() {
        // Empties only the programs table and restarts its _id sequence; channels and reminders
        // stay.
        long totalRemoved = mDB.delete("xmlTv_programs", "1", null);
        mDB.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'xmlTv_programs'");
        Logger.d(TAG, "Total programs removed: " + totalRemoved);
    }
    
    /**
     * After close this instance holds no database, so none of its methods can be used afterwards;
     * the next getInstance opens a new one.
     */
    @Override
    public void close()
    {
        // The static instance is cleared only when the database was open, so getInstance builds a
        // fresh one.
        if (mDB.isOpen()) {
            mDB.close();
            mDB = null;
            singleManager = null;
        }
    }
}
