/*
 * Caches recordings and series schedules fetched through ProgramManager and derives filtered views
 * from that cache: recorded, scheduled and grouped by series. setLoadListener starts a two-step
 * load in which the record list arrives first, then the network series query, and only then is the
 * listener told the data is loaded. Cancel and delete call the network first and change the cache
 * only on success; stop reloads the whole list instead. The views read the cache as it stands, so
 * they are empty until a load completes.
 */
package com.zentevia.managers;

import android.util.SparseArray;

import com.zentevia.VBoxApp;
import com.zentevia.interfaces.DefaultRecordsCallback;
import com.zentevia.interfaces.MethodInterface;
import com.zentevia.interfaces.RecordsLoadListener;
import com.zentevia.objects.Record;
import com.zentevia.objects.SeriesRecord;
import com.zentevia.objects.VBoxObject;
import com.zentevia.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ScheduleManager {

    private static final String TAG = ScheduleManager.class.getName();

    /**
     * Reports a finished action; null means success.
     */
    public interface ActionCallback {
        void onActionComplete(VBoxObject error);
    }

    /**
     * stoppedRecord comes from the reloaded list and is null on error or when the ID is no longer
     * present.
     */
    public interface StopCallback {
        void onStopComplete(VBoxObject error, Record stoppedRecord);
    }

    private static ScheduleManager instance;
    /**
     * Current record cache: loads and stop replace it wholesale, while cancel and delete trim it.
     */
    private List<Record> records;
    private List<SeriesRecord> seriesRecords;
    /**
     * Receives load results; recordsCallback calls it without a null check, and only
     * setLoadListener starts that callback, after assigning it.
     */
    private RecordsLoadListener listener;

    public static ScheduleManager getInstance() {
        if (instance == null) {
            instance = new ScheduleManager();
        }
        return instance;
    }

    private ScheduleManager() {
        reset();
    }

    /**
     * Drops both caches by replacing the lists, so lists handed out earlier by getScheduledSeries
     * keep their old contents.
     */
    public void reset() {
        records = new ArrayList<>();
        seriesRecords = new ArrayList<>();
    }

    /**
     * Each call assigns the listener and starts a fresh network fetch.
     */
    public void setLoadListener(RecordsLoadListener listener) {
        this.listener = listener;
        VBoxApp.getProgramManager().getAllRecordsList(recordsCallback);
    }

    /**
     * Treats a record as recorded when its state is recorded or external, or when it started
     * before the box time and is not scheduled; e.g. a record in recording state that began
     * earlier is included.
     */
    public List<Record> getRecorded() {
        List<Record> programs = new ArrayList<>();
        for (Record record : records) {
            if (record.getState() == Record.STATE_RECORDED
                    || record.getState() == Record.STATE_EXTERNAL
                    || (record.mStart < VBoxApp.getSettingsManager().getVBoxTime()
                        && record.getState() != Record.STATE_SCHEDULED)) {
                programs.add(record);
            }
        }
        return programs;
    }

    /**
     * Groups finished series records by numeric series ID; combined with the scheduled check, the
     * state test selects the same records as getRecorded, so scheduled records are excluded even
     * if they started in the past.
     */
    public SparseArray<List<Record>> getAllRecordedSeries() {
        SparseArray<List<Record>> result = new SparseArray<>();
        for (Record record : records) {
            boolean doneRecording = (record.getState() == Record.STATE_RECORDED
                    || record.getState() == Record.STATE_EXTERNAL
                    || record.mStart < VBoxApp.getSettingsManager().getVBoxTime());
            if (doneRecording && record.getState() != Record.STATE_SCHEDULED && record.isSeriesRecord()) {
                // mSeriesId is parsed with Integer.valueOf, so a non-numeric ID throws
                // NumberFormatException.
                int seriesID = Integer.valueOf(record.mSeriesId);
                // A negative indexOfKey means a new series, which starts a new list; later
                // episodes are appended in cache order.
                int index = result.indexOfKey(seriesID);
                if (index < 0) {
                    List<Record> list = new ArrayList<>();
                    list.add(record);
                    result.put(seriesID, list);
                } else {
                    List<Record> list = result.get(seriesID);
                    list.add(record);
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the whole grouping on each call and returns null when the series has no finished
     * episodes.
     */
    public List<Record> getSeriesEpisodes(int seriesID) {
        SparseArray<List<Record>> allSeries = getAllRecordedSeries();
        return allSeries.get(seriesID);
    }

    /**
     * Selects scheduled records, plus records in recording state whose start is still in the
     * future.
     */
    public List<Record> getScheduledRecordings() {
        List<Record> programs = new ArrayList<>();
        for (Record record : records) {
            if (record.getState() == Record.STATE_SCHEDULED
                    || (record.getState() == Record.STATE_RECORDING
                    && record.mStart > VBoxApp.getSettingsManager().getVBoxTime())) {
                programs.add(record);
            }
        }
        return programs;
    }

    /**
     * Returns the cached list itself, not a copy.
     */
    public List<SeriesRecord> getScheduledSeries() {
        return seriesRecords;
    }

    /**
     * Removes the first cached record with this ID only after the server confirms; if none is
     * cached, remove(null) leaves the list unchanged.
     */
    public void cancelScheduledRecord(int recID, final ActionCallback callback) {
        VBoxApp.getProgramManager().cancelRecord(recID, new MethodInterface<VBoxObject>() {
            @Override
            public void onDataReceived(VBoxObject data) {
                Record toRemove = null;
                for (Record record : records) {
                    if (record.mRecID == recID) {
                        toRemove = record;
                        break;
                    }
                }
                records.remove(toRemove);
                callback.onActionComplete(null);
            }

            @Override
            public void onDataError(VBoxObject error) {
                callback.onActionComplete(error);
            }
        });
    }

    /**
     * Series cancellation uses the same cancelRecord call with the series ID, then drops the
     * SeriesRecord whose parsed mSeriesID equals the argument.
     */
    public void cancelScheduledSeriesRecord(int seriesID, final ActionCallback callback) {
        VBoxApp.getProgramManager().cancelRecord(seriesID, new MethodInterface<VBoxObject>() {
            @Override
            public void onDataReceived(VBoxObject data) {
                SeriesRecord toRemove = null;
                for (SeriesRecord record : seriesRecords) {
                    if (Integer.valueOf(record.mSeriesID) == seriesID) {
                        toRemove = record;
                        break;
                    }
                }
                seriesRecords.remove(toRemove);
                callback.onActionComplete(null);
            }

            @Override
            public void onDataError(VBoxObject error) {
                callback.onActionComplete(error);
            }
        });
    }

    /**
     * External records are deleted by their local target path and the others by record ID; both
     * routes remove the object from the cache on success.
     */
    public void deleteRecord(Record record, ActionCallback callback) {
        if (com.zentevia.enums.Records.isExternalRecord(record)) {
            deleteExternalRecord(record, callback);
        } else {
            deleteRecordWithId(record, callback);
        }
    }

    private void deleteExternalRecord(Record record, ActionCallback callback) {
        VBoxApp.getProgramManager().deleteExternal(record.mLocalTarget, new MethodInterface<VBoxObject>() {
            @Override
            public void onDataReceived(VBoxObject data) {
                records.remove(record);
                callback.onActionComplete(null);
            }

            @Override
            public void onDataError(VBoxObject error) {
                callback.onActionComplete(error);
            }
        });
    }

    private void deleteRecordWithId(Record record, ActionCallback callback) {
        VBoxApp.getProgramManager().deleteRecord(record.mRecID, new MethodInterface<VBoxObject>() {
            @Override
            public void onDataReceived(VBoxObject data) {
                records.remove(record);
                callback.onActionComplete(null);
            }

            @Override
            public void onDataError(VBoxObject error) {
                callback.onActionComplete(error);
            }
        });
    }

    /**
     * After a successful cancel, reloads all records so the returned record shows its state after
     * stopping, and replaces the cache with that list; if several entries share the ID, the last
     * one wins.
     */
    public void stopRecording(int recID, final StopCallback callback) {
        VBoxApp.getProgramManager().cancelRecord(recID, new MethodInterface<VBoxObject>() {
            @Override
            public void onDataReceived(VBoxObject data) {
                VBoxApp.getProgramManager().getAllRecordsList(new DefaultRecordsCallback() {
                    @Override
                    public void onRecordsReceived(List<Record> records) {
                        Record stoppedRecord = null;
                        for (Record record : records) {
                            if (record.mRecID == recID) {
                                stoppedRecord = record;
                            }
                        }
                        ScheduleManager.this.records = records;
                        callback.onStopComplete(null, stoppedRecord);
                    }

                    @Override
                    public void onError(VBoxObject error) {
                        callback.onStopComplete(error, null);
                    }
                });
            }

            @Override
            public void onDataError(VBoxObject error) {
                callback.onStopComplete(error, null);
            }
        });
    }

    /**
     * Load chain used by setLoadListener: the records step stores the list and passes this same
     * callback on to the network series query, whose result finishes the load.
     */
    private DefaultRecordsCallback recordsCallback = new DefaultRecordsCallback() {
        @Override
        public void onRecordsReceived(List<Record> records) {
            ScheduleManager.this.records = records;
            VBoxApp.getProgramManager().getRecordedAndExternalSeries(true, this);
        }

        @Override
        public void onSeriesRecordsReceived(List<SeriesRecord> records) {
            seriesRecords = records;
            listener.onRecordsLoaded();
        }

        @Override
        public void onError(VBoxObject error) {
            // A failure in either step reports only the description text to the listener; records
            // already cached by the first step stay in place.
            Logger.i(TAG, "onError: " + error.getErrorDesc());
            listener.onRecordsError(error.getErrorDesc());
        }
    };
}
