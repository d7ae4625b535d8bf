/*
 * Keeps the app's local data about a VBox device in step with the device through a bound service.
 * A call to init asks the device for its clock. On success it checks the table versions, checks
 * for external media, and starts a TimeThread that ticks a calendar once a minute, plus a
 * ReminderThread fed by those ticks. Version changes queue XMLTV channel or program parsing, and
 * the parser's reply message makes the ReminderThread reload reminders from the database. When
 * external media answers, a RecordsThread fetches recordings, writes their states into the program
 * table and then rechecks every ten minutes.
 */
package com.zentevia.services;

import static com.zentevia.enums.Programs.PROGRAM_NO_SCHEDULE;
import static com.zentevia.enums.Programs.PROGRAM_REMINDER;
import static com.zentevia.enums.Programs.PROGRAM_SCHEDULED_RECORDING;
import static com.zentevia.enums.SettingsEnum.KEY_VBOX_DB_CHANNELS_VER;
import static com.zentevia.enums.SettingsEnum.KEY_VBOX_DB_PROGRAMS_VER;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.SystemClock;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentevia.MainActivity;
import com.zentevia.ReminderActivity;
import com.zentevia.VBoxApp;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.interfaces.MethodInterface;
import com.zentevia.interfaces.VBoxTimeUpdates;
import com.zentevia.managers.DBManager;
import com.zentevia.managers.NetworkManager;
import com.zentevia.managers.SettingsManager;
import com.zentevia.network.XmlTvConfig;
import com.zentevia.network.XmlTvIntentService;
import com.zentevia.objects.Program;
import com.zentevia.objects.Record;
import com.zentevia.objects.RecordsList;
import com.zentevia.objects.SeriesRecord;
import com.zentevia.objects.SeriesRecordsList;
import com.zentevia.objects.VBoxObject;
import com.zentevia.objects.VBoxTime;
import com.zentevia.utils.Logger;
import com.zentevia.utils.SharedPrefrencesHelper;
import com.zentevia.utils.UtilsFormat;
import com.ralverio.connect.model.ExternalMediaStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class VBoxSyncService extends Service {

    private static final String TAG = VBoxSyncService.class.getName();

    /**
     * Every bind returns this same binder, so clients in the same process reach this one instance
     * through getService.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Set true in onCreate and false in onDestroy after the loops are flagged to stop; public so
     * callers can test it.
     */
    public boolean isRunning = false;
    private DBManager mDB;
    /**
     * The thread fields stay null until first needed. The methods below create each one lazily and
     * reuse it afterwards, and ReminderThread dereferences mTimeThread, so the time thread must
     * exist first.
     */
    public TimeThread mTimeThread = null;
    public RecordsThread mRecordsThread = null;
    public ReminderThread mReminderThread = null;
    private NetworkManager mNetwork;
    private SettingsManager settingsManager;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service.
     * XmlTvIntentService replies through a Messenger wrapping it, and any message, whatever its
     * contents, triggers a reminder reload because parsed programs may change which rows carry
     * reminders.
     */
    private Handler programsParsedHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The null check covers replies that arrive before startTimeUpdates has created the
            // reminder thread, for example when init took its error path.
            if (mReminderThread != null) { mReminderThread.updateReminders(); }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // These singletons are fetched once here, and every later method and inner thread uses
        // these references.
        mDB = DBManager.getInstance(this);
        mNetwork = NetworkManager.getInstance();
        settingsManager = VBoxApp.getSettingsManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand");
        // With START_NOT_STICKY the system does not recreate the service after killing it; work
        // here is driven by binding and init, not by start commands.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The time and records loops are flagged to stop here. Each exits after its current sleep.
        stopThreads();
        isRunning = false;
    }

    /**
     * The time thread is checked with isTimeRunning before it is stopped, while the records flag
     * is cleared whenever that thread exists.
     */
    private void stopThreads() {
        if (mTimeThread != null && mTimeThread.isTimeRunning()) { mTimeThread.stopTimeUpdates(); }
        if (mRecordsThread != null) { mRecordsThread.stopRecordTracking(); }
    }

    /**
     * Nothing is queried until a bound client calls this. The device clock is fetched first
     * because the version and media checks run only from its success callback.
     */
    public void init() {
        mNetwork.querySystemTime(new MethodInterface<VBoxTime>() {
            @Override
            public void onDataReceived(VBoxTime data) {
                checkVBoxDataBaseVersion();
                checkForExternalMedia(null);
                startTimeUpdates(data);
            }

            @Override
            public void onDataError(VBoxObject data) {
                Logger.e(TAG, "Error getting time from VBox " + data.getErrorCode() + " " + data.getErrorDesc());
                // On failure only a TimeThread is started, ticking from the local calendar it was
                // created with. The guard keeps repeated failed init calls from starting extra
                // tickers.
                if (mTimeThread == null) {
                    mTimeThread = new TimeThread();
                    mTimeThread.start();
                }
            }
        });
    }

    private void startTimeUpdates(VBoxTime data) {
        // Later calls resync the clock. The ReminderThread is also started here when init's error
        // path has already started the TimeThread without one.
        if (mTimeThread == null) {
            mTimeThread = new TimeThread();
            mTimeThread.start();
            mReminderThread = new ReminderThread();
            mReminderThread.start();
            // The thread sleeps a full minute before its first tick, so seeding the calendar right
            // after start lands before any increment, and updateWithNewTime sends the first
            // broadcast at once.
            mTimeThread.updateWithNewTime(data);
        } else {
            mTimeThread.updateWithNewTime(data);
            if (mReminderThread == null) {
                mReminderThread = new ReminderThread();
                mReminderThread.start();
            }
        }
    }

    /**
     * Compares the device's channel and program table versions with those stored in shared
     * preferences, which read -1 when never stored. The outcome is a channel reparse, a
     * program-only reparse, or just the channel_ready broadcast.
     */
    public void checkVBoxDataBaseVersion() {
        mNetwork.queryDataBaseVersion(new MethodInterface<VBoxObject>() {
            @Override
            public void onDataReceived(VBoxObject vboxData) {
                int currentChannelVersion = SharedPrefrencesHelper.getInt(KEY_VBOX_DB_CHANNELS_VER.name, -1);
                int currentProgramVersion = SharedPrefrencesHelper.getInt(KEY_VBOX_DB_PROGRAMS_VER.name, -1);
                Logger.d(TAG, "Current DB versions: Channels table version: " + currentChannelVersion + " Programs table version: " + currentProgramVersion);
                int channelVersionNow = vboxData.getChannelsDataBaseVersion();
                int programVersionNow = vboxData.getProgramsDataBaseVersion();
                Logger.d(TAG, "Received DB versions: Channels table version: " + channelVersionNow + " Programs table version: " + programVersionNow);
                // The channel check wins over the program check. Example: stored 3/7 and device
                // 3/8 with channels present gives a program reparse, while device 4/8 gives a
                // channel reparse and no channel_ready here.
                if (isChannelSyncRequired(currentChannelVersion, channelVersionNow)) {
                    channelDateBaseHasChanged();
                } else if (programVersionNow != currentProgramVersion) {
                    Logger.d(TAG, "Programs DB different");
                    // The channel table is unchanged on this branch, so channel_ready goes out
                    // before the program reparse is queued.
                    VBoxApp.broadcastMessage("vbox.channel_ready");
                    getXmlTvSelection(null, null, new Messenger(programsParsedHandler));
                } else {
                    VBoxApp.broadcastMessage("vbox.channel_ready");
                }
                // The versions are saved on every branch, even though the queued parse has not run
                // yet; the next check compares against these values.
                SharedPrefrencesHelper.setVBoxDataBaseVersion(channelVersionNow, programVersionNow);
            }

            @Override
            public void onDataError(VBoxObject data) {
                Logger.e(TAG, "QueryDataBaseVersion Error: " + data.getErrorCode() + " Desc: " + data.getErrorDesc());
            }
        });
    }

    /**
     * An empty local channel table forces a channel sync even when the versions match. Example:
     * versions 4 and 4 with zero channels still returns true.
     */
    private boolean isChannelSyncRequired(int currentChannelVersion, int channelVersionNow) {
        return channelVersionNow != currentChannelVersion || mDB.getChannelCount() == 0;
    }

    public void channelDateBaseHasChanged() {
        mNetwork.queryNumberOfChannels(new MethodInterface<VBoxObject>() {
            @Override
            public void onDataReceived(VBoxObject vboxData) {
                int numOfChannels = vboxData.getNumberOfChannels();
                Logger.d(TAG, "Num of Channels: " + numOfChannels);
                // The channel parse starts only when the device reports at least one channel. Zero
                // channels and a query error both end in the configuration-error notification.
                if (numOfChannels > 0) {
                    getXmlTvChannelsList(new Messenger(programsParsedHandler));
                } else {
                    Logger.d(TAG, "channelDateBaseHasChanged func No Channels Available or Error in deleting current DB.");
                    notifyDeviceConfigurationError();
                }
            }

            @Override
            public void onDataError(VBoxObject data) {
                Logger.d(TAG, "QueryNumberOfChannels Error: " + data.getErrorCode() + " Desc: " + data.getErrorDesc());
                notifyDeviceConfigurationError();
            }
        });
    }

    /**
     * Helper function to notify user of device configuration error
     */
    private void notifyDeviceConfigurationError() {
        // The real action travels as the "action" extra inside a "vbox.notify" intent, so
        // receivers of vbox.notify must dispatch on that extra.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("vbox.notify").putExtra("action", "vbox.DEVICE_CONFIG_ERROR"));
    }

    public void getXmlTvChannelsList(Messenger replyTo) {
        XmlTvConfig config = XmlTvConfig.getForChannels();
        // The parse is queued on XmlTvIntentService, and replyTo is the Messenger it answers on.
        XmlTvIntentService.enqueueWork(this, config, replyTo);
    }

    public void getXmlTvSelection(String channel, String epoch, Messenger replyTo) {
        XmlTvConfig config = XmlTvConfig.getForPrograms(channel, epoch);
        XmlTvIntentService.enqueueWork(this, config, replyTo);
    }

    /**
     * Function to query ext storage. Will respond with
     * Dataerror if one has not been plugged in. Otherwise it will
     * get the records list
     *
     * @param listener - Records list listener,sent to thread
     */
    public void checkForExternalMedia(final MethodInterface<RecordsList> listener) {
        // With UDP support enabled the whole recordings path is skipped and the listener is never
        // called, neither with data nor with an error.
        if (isUdpSupportEnabled()) return;
        // A successful status reply is taken to mean media is present, so the availability setting
        // is set true before the records fetch.
        mNetwork.queryExternalMediaStatus(new MethodInterface<ExternalMediaStatus>() {
            @Override
            public void onDataReceived(ExternalMediaStatus data) {
                Logger.i(TAG, "ExternalMedia: " + data.toString());
                settingsManager.setExternalMediaAvailable(true);
                queryRecords(listener);
            }

            @Override
            public void onDataError(VBoxObject data) {
                // With no usable media a records thread is still started, with storage off, so its
                // ten-minute loop keeps rechecking and picks up media that is plugged in later.
                if (mRecordsThread == null) {
                    mRecordsThread = new RecordsThread(false);
                    mRecordsThread.setPriority(Thread.MIN_PRIORITY);
                    mRecordsThread.start();
                }

                Logger.e(TAG, "Error: " + data.getErrorCode() + " Desc: " + data.getErrorDesc());
                settingsManager.setExternalMediaAvailable(false);
                if (listener != null) listener.onDataError(data);
            }
        });
    }

    private boolean isUdpSupportEnabled() {
        return VBoxApp.getSettingsManager().getUserSettings().isUdpSupportEnabled();
    }

    /**
     * Function to get records, will kick off thread and start
     * querying records.
     *
     * @param listener - Callback interface
     */
    private void queryRecords(final MethodInterface<RecordsList> listener) {
        if (isUdpSupportEnabled()) return;
        // A new thread starts with storage on and fetches at once, without this call's listener.
        if (mRecordsThread == null) {
            mRecordsThread = new RecordsThread(true);
            mRecordsThread.start();
            mRecordsThread.queryRecords(null);
        } else {
            // An existing thread may have been created with storage off on the error path. Turning
            // the flag on lets its queryRecords proceed, because that method returns early while
            // the flag is false.
            mRecordsThread.setHasExternalStorage(true);
            mRecordsThread.queryRecords(listener);
        }
    }

    /**
     * Same media check as checkForExternalMedia, but on success it hands the series listener to
     * querySeriesRecords.
     */
    public void checkForExternalMediaSeries(final MethodInterface<SeriesRecordsList> listener) {
        if (isUdpSupportEnabled()) return;
        mNetwork.queryExternalMediaStatus(new MethodInterface<ExternalMediaStatus>() {
            @Override
            public void onDataReceived(ExternalMediaStatus data) {
                Logger.i(TAG, "ExternalMedia: " + data.toString());
                settingsManager.setExternalMediaAvailable(true);
                querySeriesRecords(listener);
            }

            @Override
            public void onDataError(VBoxObject data) {
                if (mRecordsThread == null) {
                    mRecordsThread = new RecordsThread(false);
                    mRecordsThread.setPriority(Thread.MIN_PRIORITY);
                    mRecordsThread.start();
                }

                Logger.e(TAG, "Error: " + data.getErrorCode() + " Desc: " + data.getErrorDesc());
                settingsManager.setExternalMediaAvailable(false);
                if (listener != null) listener.onDataError(data);
            }
        });
    }

    public void querySeriesRecords(final MethodInterface<SeriesRecordsList> listener) {
        if (isUdpSupportEnabled()) return;
        if (mRecordsThread == null) {
            mRecordsThread = new RecordsThread(true);
            mRecordsThread.start();
            mRecordsThread.queryRecords(null);
        } else {
            mRecordsThread.setHasExternalStorage(true);
            // With a listener the series form of the list is fetched. Without one, the plain
            // records list is refreshed instead.
            if (listener != null) {
                mRecordsThread.queryRecordsSeries(listener);
            } else {
                mRecordsThread.queryRecords(null);
            }
        }
    }

    public List<Record> getListOfRecordings() {
        // Requires a records thread to exist, which means a media check has answered. The thread's
        // own list reference is returned and stays null until the first successful fetch.
        return mRecordsThread.mRecordsList;
    }

    public class LocalBinder extends Binder {
        public VBoxSyncService getService() { return VBoxSyncService.this; }
    }

    /**
     * Keeps a device-time calendar and advances it by one minute per minute slept, broadcasting
     * each value and calling the registered listeners.
     */
    public class TimeThread extends Thread {

        public static final String TAG = "TimeThread";
        private static final int MINUTE_MS = 60000;
        private static final int SYNC = 5;
        /**
         * volatile lets the loop see stopTimeUpdates called from another thread.
         */
        private volatile boolean mRunning;
        /**
         * CopyOnWriteArrayList lets the reminder thread register or unregister from other threads
         * while sendTimeUpdate iterates, without ConcurrentModificationException.
         */
        private List<VBoxTimeUpdates> mListeners;
        private String mTimeZone;
        private Calendar mCal = Calendar.getInstance();

        public TimeThread() {
            mRunning = true;
            mListeners = new CopyOnWriteArrayList<>();
        }

        public synchronized boolean isTimeRunning() { return mRunning; }

        public void stopTimeUpdates() { mRunning = false; }

        public String getTimeZone() { return mTimeZone; }

        /**
         * New time struct to update with
         *
         * @param time - time struct
         */
        private void updateWithNewTime(VBoxTime time) {
            mTimeZone = time.mTimeZone;
            // The VBoxTime's calendar object is taken by reference and is advanced in place by the
            // tick loop from then on.
            mCal = time.mCal;
            // Seconds above 45 round up to the next whole minute. For example 10:14:50 becomes
            // 10:15:00, while 10:14:30 keeps its seconds.
            if (mCal.get(Calendar.SECOND) > 45) {
                mCal.add(Calendar.MINUTE, 1);
                mCal.set(Calendar.SECOND, 0);
            }

            long millis = mCal.getTimeInMillis();
            sendTimeUpdate(millis);
        }

        /**
         * Broadcasts the given time and passes it to all registered listeners
         */
        private void sendTimeUpdate(long updatedTime) {
            // The "settings" broadcast carries the time in epoch milliseconds under the "time"
            // extra.
            LocalBroadcastManager.
                    getInstance(getApplicationContext()).
                    sendBroadcast(new Intent("settings").putExtra("time", updatedTime));
            for (VBoxTimeUpdates listener : mListeners) {
                listener.onVBoxTimeUpdated(updatedTime);
            }
        }

        public void run() {
            super.run();
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (mRunning) {
                SystemClock.sleep(MINUTE_MS);
                // Ticks count minutes slept rather than reading a clock, so the calendar moves
                // only by sleeps until the next updateWithNewTime resync.
                mCal.add(Calendar.MINUTE, 1);
                sendTimeUpdate(mCal.getTimeInMillis());
            }
        }

        /**
         * @param listener - Time listener to register for updates
         */
        public void registerForTimeUpdates(VBoxTimeUpdates listener) {
            // Duplicates are ignored, so repeated updateReminders calls never make the reminder
            // thread receive a tick twice.
            if (listener != null) { if (!mListeners.contains(listener)) { mListeners.add(listener); } }
        }

        /**
         * @param listener - Time listener to unregister for updates
         */
        public void unregisterForTimeUpdates(VBoxTimeUpdates listener) {
            if (listener != null) { mListeners.remove(listener); }
        }
    }

    /**
     * Holds the last fetched recordings lists and mirrors their states into the program table. Its
     * loop rechecks external media every ten minutes.
     */
    public class RecordsThread extends Thread {

        private static final String TAG = "RecordingsThread";
        /**
         * Ten minutes, 600000 ms.
         */
        private final long SYNC = TimeUnit.MINUTES.toMillis(10);
        public volatile boolean mRunning = false;
        /**
         * This flag gates only queryRecords; queryRecordsSeries does not check it.
         */
        public boolean hasExternalStorage = false;
        public List<Record> mRecordsList = null;
        public List<SeriesRecord> mSeriesRecordsList = null;

        public RecordsThread(boolean flag) {
            mRunning = true;
            hasExternalStorage = flag;
        }

        public synchronized boolean isRunning() { return mRunning; }

        public void stopRecordTracking() { mRunning = false; }

        public void setHasExternalStorage(boolean flag) { hasExternalStorage = flag; }

        public void run() {
            super.run();
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (mRunning) {
                SystemClock.sleep(SYNC);
                checkForExternalMedia(null);
            }
            interrupt();
        }

        public synchronized void clearRecordings() {
            if (mRecordsList != null) { mRecordsList.clear(); }
            if (mSeriesRecordsList != null) { mSeriesRecordsList.clear(); }
        }

        /**
         * Sorts records by state into sparse arrays keyed by recording ID, then reconciles every
         * program row the database marks scheduled. A match in recording or scheduled is removed
         * from its bucket, so the last two loops mark only records with no program row yet.
         * Records in other states are ignored. Example: records 5 recorded, 6 scheduled and 7
         * scheduled, with marked rows 5 and 6: row 5 is cleared, row 6 stays scheduled, and 7 is
         * written from its own channel, start and stop.
         */
        public synchronized void syncWithDB() {
            if (mRecordsList == null) { return; }

            SparseArray<Record> recorded = new SparseArray<>();
            SparseArray<Record> recording = new SparseArray<>();
            SparseArray<Record> scheduled = new SparseArray<>();
            for (Record record : mRecordsList) {
                switch (record.mState) {
                    case "recorded":
                        recorded.put(record.mRecID, record);
                        break;
                    case "recording":
                        recording.put(record.mRecID, record);
                        break;
                    case "scheduled":
                        scheduled.put(record.mRecID, record);
                        break;
                }
            }
            /**
             * Here we need to set programs as scheduled, the current
             * state of the record will determine whether we set
             * the program as recording or scheduled here in the database.
             */
            List<Program> programs = new ArrayList<>();
            // The exception is how the database reports no rows. The do-while reads a row before
            // moving, so it relies on the cursor already sitting on its first row.
            try {
                Cursor cursor = mDB.getScheduledRecordingPrograms();
                do { programs.add(new Program(cursor)); }
                while (cursor.moveToNext());
                cursor.close();
            }catch (NoProgramsAvailableException e){
                Logger.i(TAG, "No programs scheduled for recording.");
            }

            for (Program program : programs) {
                // mScheduledRow is matched against recording IDs, cast to int because SparseArray
                // keys are ints.
                int recID = (int) program.mScheduledRow;
                // A finished recording clears the program's mark.
                if (recorded.get(recID) != null) {
                    mDB.setProgramScheduledForRecording(program.mChanID, program.mStart, program.mStop,
                                                        PROGRAM_NO_SCHEDULE.id, PROGRAM_NO_SCHEDULE.id);
                } else if (recording.get(recID) != null) {
                    mDB.setProgramScheduledForRecording(program.mChanID, program.mStart, program.mStop,
                                                        PROGRAM_SCHEDULED_RECORDING.id,recording.get(recID).mRecID);
                    recording.remove(recID);
                } else if (scheduled.get(recID) != null) {
                    mDB.setProgramScheduledForRecording(program.mChanID, program.mStart, program.mStop,
                                                        PROGRAM_SCHEDULED_RECORDING.id, scheduled.get(recID).mRecID);
                    scheduled.remove(recID);
                } else {
                    mDB.setProgramScheduledForRecording(program.mChanID, program.mStart, program.mStop,
                                                        PROGRAM_NO_SCHEDULE.id, PROGRAM_NO_SCHEDULE.id);
                }
            }

            for (int i = 0; i < recording.size(); i++) {
                Record record = recording.valueAt(i);
                mDB.setProgramScheduledForRecording(record.mChanID, record.mStart, record.mStop,
                                                    PROGRAM_SCHEDULED_RECORDING.id,  record.mRecID);
            }

            for (int i = 0; i < scheduled.size(); i++) {
                Record record = scheduled.valueAt(i);
                mDB.setProgramScheduledForRecording(record.mChanID,  record.mStart,record.mStop,
                                                    PROGRAM_SCHEDULED_RECORDING.id, record.mRecID);
            }

        }

        public synchronized void queryRecords(final MethodInterface<RecordsList> listener) {
            Logger.i(TAG, "Retrieving records list");
            // Without storage this returns before any request, and the listener is not called.
            if (!hasExternalStorage) { return; }
            MainActivity.IsSeries = false;
            mNetwork.getRecordsList(new MethodInterface<RecordsList>() {
                @Override
                public void onDataReceived(RecordsList data) {
                    if(data != null){
                        Logger.i(TAG, "Records: " + data.mList.size());
                    }
                    // The listener is called before the list is stored and synced, so it sees the
                    // data before the program table reflects it.
                    if (listener != null) { listener.onDataReceived(data); }
                    mRecordsList = data.mList;
                    syncWithDB();
                }

                @Override
                public void onDataError(VBoxObject data) {
                    Logger.e(TAG, "Error: " + data.getErrorCode() + " Desc: " + data.getErrorDesc());
                    if (listener != null) { listener.onDataError(data); }
                }
            });
        }

        /**
         * The series list is stored separately, but syncWithDB reads only mRecordsList, so the
         * sync after this fetch rewrites marks from the last plain list.
         */
        public synchronized void queryRecordsSeries(final MethodInterface<SeriesRecordsList> listener) {
            Logger.i(TAG, "Retrieving records list");
            MainActivity.IsSeries = true;
            mNetwork.getRecordsList(new MethodInterface<SeriesRecordsList>() {
                @Override
                public void onDataReceived(SeriesRecordsList data) {
                    if(data != null){
                        Logger.i(TAG, "Records: " + data.mList.size());
                    }
                    if (listener != null) { listener.onDataReceived(data); }
                    mSeriesRecordsList = data.mList;
                    syncWithDB();
                }

                @Override
                public void onDataError(VBoxObject data) {
                    Logger.e(TAG, "Error: " + data.getErrorCode() + " Desc: " + data.getErrorDesc());
                    if (listener != null) { listener.onDataError(data); }
                }
            });
        }
    }

    /**
     * Loads reminders from the database once when started and then works from TimeThread ticks
     * rather than a loop of its own. After run returns, onVBoxTimeUpdated runs on the time thread.
     */
    public class ReminderThread extends Thread implements VBoxTimeUpdates {

        private static final String TAG = "ReminderThread";
        /**
         * The number of minutes ahead of the tick time that a reminder fires.
         */
        private static final int REMINDER_TIME = 2;
        /**
         * Guards mReminders, which is touched by the tick thread, the handler's thread and outside
         * callers.
         */
        private final Object lock = new Object();
        public boolean mRunning = false;
        /**
         * null means no reminders are being tracked; an empty list means tracking with none
         * pending.
         */
        private List<Record> mReminders = null;

        public ReminderThread() {
            mRunning = true;
        }

        public synchronized boolean isRunning() { return mRunning; }

        public void stopThread() {
            mRunning = false;
            interrupt();
        }

        public void run() {
            super.run();
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            updateReminders();
        }

        public List<Record> getReminderList() {
            synchronized (lock) { return mReminders; }
        }

        public void clearReminders() {
            synchronized (lock) { mReminders = new ArrayList<>(); }
        }

        /**
         * Runs after each tick and re-marks every pending reminder in the program table with
         * PROGRAM_REMINDER.
         */
        private void syncWithDB() {
            long result;
            List<Record> failed = new ArrayList<>();

            synchronized (lock) {
                if (mReminders == null) { return; }
                for (Record r : mReminders) {
                    result = mDB.updateReminderForProgram(r.mChanID, r.mStart, r.mRecID, PROGRAM_REMINDER.id);
                    if (result != 1) { failed.add(r); }
                }
                Logger.d(TAG, "Reminders after sync: " + mReminders.size());
            }
        }

        /**
         * Reloads reminders from the database. With none it unregisters from ticks and sets the
         * list to null; otherwise it replaces the list and registers, which is idempotent.
         */
        public void updateReminders() {
            Cursor cursor;

            try { cursor = mDB.getProgramReminders(); }
            catch (NoProgramsAvailableException e) {
                // Depends on mTimeThread having been created before this thread.
                mTimeThread.unregisterForTimeUpdates(this);
                synchronized (lock) { mReminders = null; }
                return;
            }

            synchronized (lock) {
                mReminders = new ArrayList<>();
                // An empty cursor leaves an empty list, and the thread still registers for ticks.
                if (cursor.moveToFirst()) {
                    do { mReminders.add(new Record(cursor)); }
                    while (cursor.moveToNext());
                    cursor.close();
                }
            }

            mTimeThread.registerForTimeUpdates(this);
            Logger.i(TAG, "Registering for time updates, tracking: " + mReminders.size() + " reminders");
        }

        /**
         * The tick time is truncated to the minute and moved two minutes ahead, and any reminder
         * starting at or before that fires. Example: a tick at 20:57:30 gives 20:59:00, so a 20:59
         * start fires now and a 21:00 start waits for the next tick. Starts already past also
         * fire.
         */
        public void onVBoxTimeUpdated(long time) {
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(time);
            now.set(Calendar.SECOND, 0);
            now.add(Calendar.MINUTE, REMINDER_TIME);
            time = now.getTimeInMillis();
            Logger.i(TAG, "Reminder updates: " + UtilsFormat.toProgramTime(time));

            List<Record> reminders = new ArrayList<>();
            synchronized (lock) {
                if (mReminders == null) { return; }
                for (Record r : mReminders) {
                    Logger.d(TAG, "Reminder Time: " + time + " Program start: " + r.mStart);
                    if (r.mStart <= time) {
                        Logger.i(TAG, "Reminder for: " + r.toString());
                        reminders.add(r);
                    }
                }
                // Due reminders leave the list under the lock and are launched outside it, so UI
                // work and database writes do not hold the lock.
                mReminders.removeAll(reminders);
            }

            if (!reminders.isEmpty()) {
                for (Record r : reminders) {
                    launchReminder(r);
                    // Clearing the database row keeps a later updateReminders reload from bringing
                    // the reminder back.
                    mDB.removeReminderForProgram(r.mRecID, r.mChanID, r.mStart);
                }
            }

            syncWithDB();
        }

        private void launchReminder(Record r) {
            Logger.e(TAG, "launchReminder: " + r.mChanName);
            Bundle bundle = new Bundle();
            bundle.putString("channel", r.mChanID);
            // Receivers must read the channel name under this exact key.
            bundle.putString("cannel_name", r.mChanName);
            bundle.putString("program", r.mTitle);
            bundle.putLong("start", r.mStart);
            // In the foreground the reminder goes out as a broadcast. Otherwise an activity is
            // started from the service context, which Android only allows with
            // FLAG_ACTIVITY_NEW_TASK.
            if (VBoxApp.isInForeground) { VBoxApp.broadcastMessage("vbox.program_reminder", bundle); }
            else {
                Intent i = new Intent(getApplicationContext(), ReminderActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtras(bundle);
                startActivity(i);
            }
        }
    }
}
