/*
 * Acts as a lazily created, process-wide access point for programme data. It reads program rows
 * from the database manager through Cursors and turns them into Program objects. Record, cancel,
 * delete and reminder requests go to the network manager and its sync object. Watched record IDs
 * are loaded from shared preferences when the instance is built, and the whole set is rewritten
 * each time one is added. getProgramsForCurrentChannel must run before getCurrentProgram reflects
 * the selected channel; until then getCurrentProgram hands back an empty Program.
 */
package com.zentevia.managers;

import android.database.Cursor;
import android.util.Log;

import com.zentevia.VBoxApp;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.interfaces.MethodInterface;
import com.zentevia.interfaces.RecordsCallback;
import com.zentevia.objects.Program;
import com.zentevia.objects.Record;
import com.zentevia.objects.RecordsList;
import com.zentevia.objects.SeriesRecord;
import com.zentevia.objects.SeriesRecordsList;
import com.zentevia.objects.VBoxObject;
import com.zentevia.utils.Logger;
import com.zentevia.utils.SharedPrefrencesHelper;
import com.zentevia.utils.Utilities;
import com.zentevia.utils.UtilsFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProgramManager {

	private static final String TAG = ProgramManager.class.getName();

	/**
	 * Preference key under which watched record IDs are stored as a set of decimal strings.
	 */
	private static final String KEY_WATCHED_RECORDS = "KEY_WATCHED_RECORDS";
	/**
	 * Created by the first getInstance call and kept in this static field from then on.
	 */
	private static ProgramManager singleManager = null;

	/**
	 * Program treated as current for the selected channel; getProgramsForCurrentChannel replaces
	 * it, and it is never null once getCurrentProgram has run.
	 */
	private Program mCurrentProgram;

	/**
	 * In-memory copy of the persisted watched IDs in insertion order, while the saved HashSet
	 * keeps no order, so a reload can reorder them.
	 */
	private List<Integer> watchedRecords;

	/**
	 * Returns the shared instance, building it and loading watched records on the first call.
	 */
	public static ProgramManager getInstance() {
		if (singleManager == null) {
			singleManager = new ProgramManager();
		}
		return singleManager;
	}

	private ProgramManager() {
		init();
	}

	/**
	 * Public so callers can reload watched records from preferences; this replaces the list
	 * object, so lists taken earlier from getWatchedRecords stop tracking changes.
	 */
	public void init() {
		loadWatchedRecords();
	}

	/**
	 * Builds a fresh list from the stored string set, parsing each entry with Integer.valueOf, so
	 * a non-numeric entry throws NumberFormatException.
	 */
	private void loadWatchedRecords() {
		watchedRecords = new ArrayList<>();
		Set<String> records = SharedPrefrencesHelper.getStringSet(KEY_WATCHED_RECORDS);
		if (!records.isEmpty()) {
			for (String recID : records) {
				watchedRecords.add(Integer.valueOf(recID));
			}
		}
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes to it are not written to
	 * preferences.
	 */
	public List<Integer> getWatchedRecords() {
		return watchedRecords;
	}

	/**
	 * Adds the ID only if absent, then rewrites the full set from the list, e.g. list [3, 7] plus
	 * 9 stores {"3","7","9"}; a repeated ID changes nothing and writes nothing.
	 */
	public void setRecordWatched(int recID) {
		if (!watchedRecords.contains(recID)) {
			watchedRecords.add(recID);
			Set<String> recordsForSave = new HashSet<>();
			for (int record : watchedRecords) {
				recordsForSave.add(String.valueOf(record));
			}
			SharedPrefrencesHelper.putStringSet(KEY_WATCHED_RECORDS, recordsForSave);
		}
	}

	/**
	 * Empties the in-memory list and removes the preference key, so no watched IDs remain in
	 * memory or in storage.
	 */
	public void reset() {
		if (watchedRecords != null) {
			watchedRecords.clear();
		}
		SharedPrefrencesHelper.clearDataFromKey(KEY_WATCHED_RECORDS);
	}

	/************* Current program interaction - Start **********************/

	public void getProgramsForCurrentChannel() {
		// Takes the first row of the query for the current channel, starting at the box time, as
		// the current program; with no cursor or no rows it falls back to an empty Program and
		// logs an error.
		String chanID = ChannelManager.getInstance().getCurrentChannel().getChanID();
		Cursor programs = getChannelPrograms(chanID);
		if (programs != null && programs.moveToFirst()) {
			mCurrentProgram = new Program(programs);
			Logger.i(TAG, "Current program: " + mCurrentProgram.toString());
			// The row has already been copied into the Program, so the cursor can be closed here.
			programs.close();
		} else {
			mCurrentProgram = new Program();
			Logger.e(TAG, "No Programs from Channel: " + chanID);
		}
	}

	/**
	 * Supplies an empty Program on demand, so callers never receive null, even before any channel
	 * query.
	 */
	public Program getCurrentProgram() {
		if (mCurrentProgram == null) {
			mCurrentProgram = new Program();
		}
		return mCurrentProgram;
	}

	/************* Current program interaction - End **********************/

	public Cursor getChannelPrograms(String chanID) {
		// Returns the raw cursor for programs starting from the current box time; the caller owns
		// it and must close it.
		return VBoxApp.getDBManager().getProgramForChannelStarting(chanID, VBoxApp.getSettingsManager().getVBoxTime());
	}

	/**
	 * Same query as the String overload, with the channel ID looked up by its index in
	 * ChannelManager.
	 */
	public Cursor getChannelPrograms(int chanIndx) {
		String chanID = ChannelManager.getInstance().getChannelByIndex(chanIndx).getChanID();
		return VBoxApp.getDBManager().getProgramForChannelStarting(chanID, VBoxApp.getSettingsManager()
				.getVBoxTime());
	}

	/**
	 * Reads every row into a list, with its start time taken from Utilities.getTimeMinus(1) rather
	 * than the box time; a missing or empty cursor raises NoProgramsAvailableException, so a
	 * returned list always has at least one entry.
	 */
	public List<Program> getChannelProgramsAsList(String chanID) throws NoProgramsAvailableException {
		Cursor cursor = VBoxApp.getDBManager().getProgramForChannelStarting(chanID, Utilities.getTimeMinus(1));
		List<Program> programs = new ArrayList<>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				programs.add(new Program(cursor));
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			throw new NoProgramsAvailableException(chanID);
		}
		return programs;
	}

	/**
	 * Same as the overload above, but starting from the caller's time.
	 */
	public List<Program> getChannelProgramsAsList(String chanID, long startTime) throws NoProgramsAvailableException {
		Cursor cursor = VBoxApp.getDBManager().getProgramForChannelStarting(chanID, startTime);
		List<Program> programs = new ArrayList<>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				programs.add(new Program(cursor));
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			throw new NoProgramsAvailableException(chanID);
		}
		return programs;
	}

	/**
	 * Uses the database's windowed query between start and end, with the same handling of an empty
	 * result.
	 */
	public List<Program> getChannelProgramsAsList(String chanID, long start, long end) throws NoProgramsAvailableException {
		Cursor cursor = VBoxApp.getDBManager().getProgramsForChannel(chanID, start, end);
		List<Program> programs = new ArrayList<>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				programs.add(new Program(cursor));
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			throw new NoProgramsAvailableException(chanID);
		}
		return programs;
	}

	/**
	 * Index-based variant; the exception carries the index as text, not the channel ID.
	 */
	public List<Program> getChannelProgramsAsList(int chanIndx) throws NoProgramsAvailableException {
		String chanID = ChannelManager.getInstance().getChannelByIndex(chanIndx).getChanID();
		Cursor cursor = VBoxApp.getDBManager().getProgramForChannelStarting(chanID, Utilities.getTimeMinus(1));
		List<Program> programs = new ArrayList<>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				programs.add(new Program(cursor));
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			throw new NoProgramsAvailableException(String.valueOf(chanIndx));
		}
		return programs;
	}

	/**
	 * Returns the first program whose start and stop bracket the box time, both ends inclusive
	 * (e.g. start 100, stop 200 and time 200 match); the result is null when nothing matches or
	 * the channel has no programs.
	 */
	public Program getCurrentProgramForChannel(String chanID) {
		Program current = null;
		try {
			List<Program> programs = getChannelProgramsAsList(chanID);
			long currentTime = VBoxApp.getSettingsManager().getVBoxTime();
			for (Program program : programs) {
				if (program.getStart() <= currentTime && program.getStop() >= currentTime) {
					return program;
				}
			}
		} catch (NoProgramsAvailableException e) {
			//Ignore for this call
		}
		return current;
	}

	/**
	 * Reads reminders straight from the sync object's reminder thread.
	 */
	public List<Record> getProgramRemindersList() {
		return VBoxApp.getNetManager().mVBoxSync.mReminderThread.getReminderList();
	}

	/**
	 * getCurrentRecordingProgram and getRecordByRecID both guard against a null result from this
	 * call.
	 */
	public List<Record> getAllScheduledPrograms() {
		return VBoxApp.getNetManager().mVBoxSync.getListOfRecordings();
	}

	/**
	 * Returns the first scheduled record whose inclusive start-to-stop range contains the box
	 * time, or null.
	 */
	public Record getCurrentRecordingProgram() {
		List<Record> records = getAllScheduledPrograms();
		if (records != null) {
			long currentTime = VBoxApp.getSettingsManager().getVBoxTime();
			for (Record record : records) {
				if (record.mStart <= currentTime && record.mStop >= currentTime) {
					return record;
				}
			}
		}
		return null;
	}

	/**
	 * Linear search by record ID; returns null when no record matches.
	 */
	public Record getRecordByRecID(int recordId) {
		List<Record> records = getAllScheduledPrograms();
		if (records != null) {
			for (Record record : records) {
				if (record.mRecID == recordId) {
					return record;
				}
			}
		}
		return null;
	}

	/**
	 * Matches the channel first. It then accepts a record that starts together with the program,
	 * or one that started earlier and stops together with it; e.g. a recording 100–200 matches a
	 * program 150–200. Returns -1 when nothing matches.
	 */
	public int getRecIDForProgram(Program program) {
		for (Record r : getAllScheduledPrograms()) {
			if (r.mChanID.equals(program.mChanID)) {
				Log.d(TAG, "getRecIDForProgram: " + r);
				if (r.mStart == program.mStart || (program.mStart > r.mStart && program.mStop == r.mStop)) {
					return r.mRecID;
				}
			}
		}
		return -1;
	}

	/**
	 * Adapts the RecordsList callback of updateRecordsList to RecordsCallback and passes on only
	 * the inner list.
	 */
	public void getAllRecordsList(final RecordsCallback callback) {
		updateRecordsList(new MethodInterface<RecordsList>() {
			@Override
			public void onDataReceived(RecordsList data) {
				callback.onRecordsReceived(data.mList);
			}

			@Override
			public void onDataError(VBoxObject error) {
				callback.onError(error);
			}
		});
	}

	/**
	 * fromNetwork chooses between the sync object's series query and its external-media series
	 * check; both deliver a list through onSeriesRecordsReceived.
	 */
	public void getRecordedAndExternalSeries(boolean fromNetwork, final RecordsCallback callback) {
		if (fromNetwork) {
			querySeriesRecords(callback);
		} else {
			checkMediaAndQuerySeriesRecords(callback);
		}
	}

	/**
	 * A null result is reported as an empty list rather than as an error.
	 */
	private void querySeriesRecords(final RecordsCallback callback) {
		VBoxApp.getNetManager().mVBoxSync.querySeriesRecords(new MethodInterface<SeriesRecordsList>() {
			@Override
			public void onDataReceived(SeriesRecordsList data) {
				List<SeriesRecord> result = new ArrayList<>();
				if (data != null) {
					result.addAll(data.mList);
				}
				callback.onSeriesRecordsReceived(result);
			}

			@Override
			public void onDataError(VBoxObject error) {
				callback.onError(error);
			}
		});
	}

	/**
	 * Treats a null result as an empty list, like querySeriesRecords.
	 */
	private void checkMediaAndQuerySeriesRecords(final RecordsCallback callback) {
		VBoxApp.getNetManager().mVBoxSync.checkForExternalMediaSeries(new MethodInterface<SeriesRecordsList>() {
			@Override
			public void onDataReceived(SeriesRecordsList data) {
				List<SeriesRecord> result = new ArrayList<>();
				if (data != null) {
					result.addAll(data.mList);
				}
				callback.onSeriesRecordsReceived(result);
			}

			@Override
			public void onDataError(VBoxObject error) {
				callback.onError(error);
			}
		});
	}

	/**
	 * Record list refreshes go through the sync object's external-media check.
	 */
	public void updateRecordsList(MethodInterface<RecordsList> callback) {
		VBoxApp.getNetManager().mVBoxSync.checkForExternalMedia(callback);
	}

	/**
	 * Schedules a single recording by channel, title and start time converted to the box time
	 * format.
	 */
	public void recordProgram(Program program, MethodInterface callback) {
		long progStart = program.getStart();
		String time = UtilsFormat.toVboxTime(progStart);
		VBoxApp.getNetManager().scheduleProgramRecord(program.mChanID, program.getTitle(), time, false, callback);
	}

	/**
	 * When the program has no scheduled row (0 or less), the record ID is looked up instead; if
	 * that lookup fails, -1 is passed to cancelRecord.
	 */
	public void stopRecording(Program program, MethodInterface callback) {
		VBoxApp.getSettingsManager().getVBoxTime();
		Log.d(TAG, "stopRecording, channel: " + program.mChanID);
		if (program.mScheduledRow <= 0) {
			program.mScheduledRow = getRecIDForProgram(program);
		}
		cancelRecord((int) program.mScheduledRow, callback);
	}

	public void cancelRecord(int recID, MethodInterface callback) {
		VBoxApp.getNetManager().cancelRecord(recID, callback);
	}

	public void deleteRecord(int recID, MethodInterface callback) {
		VBoxApp.getNetManager().deleteRecord(recID, callback);
	}

	public void deleteExternal(String externalPath, MethodInterface callback) {
		VBoxApp.getNetManager().deleteExternal(externalPath, callback);
	}

	/**
	 * Stores the reminder in the database and asks the reminder thread to refresh only if the
	 * insert did not return -1; returns the new ID or -1.
	 */
	public long setProgramReminder(Program program) {
		long reminderId = VBoxApp.getDBManager().insertProgramReminder(program);
		if (reminderId != -1) {
			VBoxApp.getNetManager().mVBoxSync.mReminderThread.updateReminders();
			return reminderId;
		}
		return -1;
	}

	/**
	 * Deletes the matching reminder and then always refreshes the reminder thread.
	 */
	public void removeReminder(long reminderId, String channelID, long progStart) {
		VBoxApp.getDBManager().removeReminderForProgram(reminderId, channelID, progStart);
		VBoxApp.getNetManager().mVBoxSync.mReminderThread.updateReminders();
	}

	/**
	 * A box time of 0 or less is treated as unknown and yields false; otherwise the bounds are
	 * inclusive, as in getCurrentProgramForChannel.
	 */
	public boolean isProgramCurrent(Program p) {
		long currentTime = VBoxApp.getSettingsManager().getVBoxTime();
		if (currentTime > 0) {
			return p.getStart() <= currentTime && p.getStop() >= currentTime;
		}
		return false;
	}
}
