/*
 * Keeps the program guide (EPG) data for a TV input current by running sync work as Android
 * JobScheduler jobs, either once soon after a request or on a persisted period. Static request
 * methods pack the input id, the sync duration and the boot and force flags into the job extras.
 * When the system starts a job, onStartJob broadcasts a start status and runs an EpgSyncTask on a
 * background thread, tracked by job id in mTaskArray. Unless the run is forced, the task compares
 * database versions to decide whether channels need refreshing, then calls the subclass's
 * syncAllChannels. The result becomes a local status broadcast, and a completed boot request calls
 * scheduleBootPeriodicSync.
 */
package com.ralverio.connect.sync;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.DataBaseVersion;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This JobService is responsible for making sure the EPG data is up-to-date. It schedules background sync
 * either periodically or on-demand. The base version provides immediate and periodic sync but it does absolutely
 * nothing with the data. To sync data it is necessary to override some methods to accommodate the things to the
 * driver devices.
 *
 */
public abstract class VBoxEpgSyncJobService extends JobService
{
    private static final String TAG = VBoxEpgSyncJobService.class.getName();
    private static final boolean DEBUG = true;

    /**
     * Restricts the int result of syncAllChannels and onPostExecute to the ERROR_ codes and
     * SYNC_COMPLETE below; source retention means it only drives lint and compile-time checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ERROR_EPG_SYNC_CANCELED, ERROR_INPUT_ID_NULL, ERROR_NO_PROGRAMS, ERROR_NO_CHANNELS, ERROR_DATABASE_INSERT, ERROR_DATABASE_SAME_VERSION, ERROR_DEVICE_CONNECTION, SYNC_COMPLETE})
    public @interface SyncResult
    {
    }

    /**
     * Application context set in onCreate, used for every local broadcast and passed to
     * scheduleBootPeriodicSync.
     */
    private Context mContext;
    private static final Object mContextLock = new Object();

    /**
     * Running tasks keyed by job id, so onStopJob can find and cancel the task that onStartJob
     * started for the same job.
     */
    private final SparseArray<AsyncTask> mTaskArray = new SparseArray<>();

    /**
     * Fixed job ids: scheduling again with an id replaces the pending job with that id, so at most
     * one periodic and one immediate EPG job are queued at once.
     */
    private static final int PERIODIC_SYNC_JOB_ID = 0;
    private static final int REQUEST_SYNC_JOB_ID = 1;
    /**
     * The system must run an immediate job no later than 1000 ms after it is scheduled.
     */
    private static final long OVERRIDE_DEADLINE_MILLIS = 1000;

    /**
     * Default durations available to subclasses: 7 days of guide data for periodic runs, 1 hour
     * for immediate runs, and a 12-hour repeat interval.
     */
    protected static final long DEFAULT_PERIODIC_EPG_DURATION_MILLIS = TimeUnit.DAYS.toMillis(7);
    protected static final long DEFAULT_IMMEDIATE_EPG_DURATION_MILLIS = TimeUnit.HOURS.toMillis(1);
    protected static final long DEFAULT_SYNC_PERIOD_MILLIS = TimeUnit.HOURS.toMillis(12);

    /**
     * Keys for the job extras; the boot and force flags are stored as ints because
     * PersistableBundle.putBoolean only exists from API 22.
     */
    private static final String BUNDLE_KEY_BOOT_REQUEST = "bundle_key_boot_request";
    private static final String BUNDLE_KEY_FORCE_SYNC = "bundle_key_force_sync";
    private static final String BUNDLE_KEY_SYNC_PERIOD = "bundle_key_sync_period";

    private static final int BUNDLE_FLAG_OFF = 0;
    private static final int BUNDLE_FLAG_ACTIVE = 1;

    /**
     * Action of every status broadcast; SYNC_STATUS carries one of the SYNC_ strings and
     * BUNDLE_KEY_INPUT_ID names the input.
     */
    public static final String ACTION_SYNC_STATUS_CHANGED = VBoxEpgSyncJobService.class.getPackage().getName() + ".ACTION_SYNC_STATUS_CHANGED";

    public static final String BUNDLE_KEY_INPUT_ID = VBoxEpgSyncJobService.class.getPackage().getName() + ".bundle_key_input_id";

    public static final String BUNDLE_KEY_CHANNELS_SCANNED = VBoxEpgSyncJobService.class.getPackage().getName() + ".bundle_key_channels_scanned";
    public static final String BUNDLE_KEY_CHANNEL_COUNT = VBoxEpgSyncJobService.class.getPackage().getName() + ".bundle_key_channel_count";
    public static final String BUNDLE_KEY_SCANNED_CHANNEL_DISPLAY_NAME = VBoxEpgSyncJobService.class.getPackage().getName() + ".bundle_key_scanned_channel_display_name";
    public static final String BUNDLE_KEY_SCANNED_CHANNEL_DISPLAY_NUMBER = VBoxEpgSyncJobService.class.getPackage().getName() + ".bundle_key_scanned_channel_display_number";
    public static final String BUNDLE_KEY_ERROR_REASON = VBoxEpgSyncJobService.class.getPackage().getName() + ".bundle_key_error_reason";

    public static final String SYNC_STATUS = "sync_status";
    public static final String SYNC_FINISHED = "sync_finished";
    public static final String SYNC_SCANNED = "sync_scanned";
    public static final String SYNC_STARTED = "sync_started";
    public static final String SYNC_ERROR = "sync_error";

    public static final String PREFERENCE_EPG_SYNC = VBoxEpgSyncJobService.class.getPackage().getName() + ".preference_epg_sync";

    /**
     * Result codes from syncAllChannels and doInBackground; onPostExecute broadcasts only the
     * canceled, no-channels, same-version and device-connection errors.
     */
    public static final int ERROR_EPG_SYNC_CANCELED = 1;
    public static final int ERROR_INPUT_ID_NULL = 2;
    public static final int ERROR_NO_PROGRAMS = 3;
    public static final int ERROR_NO_CHANNELS = 4;
    public static final int ERROR_DATABASE_INSERT = 5;
    public static final int ERROR_DATABASE_SAME_VERSION = 6;
    public static final int ERROR_DEVICE_CONNECTION = 7;
    public static final int SYNC_COMPLETE = 8;

    /**
     * True only for the periodic job id 0, so callers can tell periodic jobs from immediate ones
     * in lists such as getAllPendingJobs.
     */
    public static boolean isPeriodicSyncJob(JobInfo jobInfo)
    {
        return jobInfo.getId() == PERIODIC_SYNC_JOB_ID;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "Created VBoxEpgSyncJobService");
        synchronized(mContextLock)
        {
            if(mContext == null) mContext = getApplicationContext();
        }
    }

    @Override
    public boolean onStartJob(@NonNull JobParameters params)
    {
        Log.d(TAG, "onStartJob(" + params.getJobId() + ")");
        // Sent before the task starts, so listeners receive SYNC_STARTED before any finished or
        // error status for this job.
        notifyJobStart(params);
        EpgSyncTask task = new EpgSyncTask(params);
        // The task is registered before execute so that an onStopJob arriving right after start
        // can find and cancel it.
        synchronized(mTaskArray)
        {
            mTaskArray.put(params.getJobId(), task);
        }
        task.execute();
        // Returning true tells the system the work continues on another thread; the job stays
        // active until EpgSyncTask calls jobFinished.
        return true;
    }

    private void notifyJobStart(JobParameters params)
    {
        Intent intent = new Intent(ACTION_SYNC_STATUS_CHANGED);
        intent.putExtra(BUNDLE_KEY_INPUT_ID, params.getExtras().getString(BUNDLE_KEY_INPUT_ID));
        intent.putExtra(SYNC_STATUS, SYNC_STARTED);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public boolean onStopJob(@NonNull JobParameters params)
    {
        Log.d(TAG, "onStopJob(" + params.getJobId() + ")");
        synchronized(mTaskArray)
        {
            AsyncTask task = mTaskArray.get(params.getJobId());
            if(task != null)
            {
                // cancel(true) interrupts the background thread and makes AsyncTask call
                // onCancelled instead of onPostExecute; cancelSync lets the subclass stop its own
                // work.
                task.cancel(true);
                cancelSync();
                mTaskArray.delete(params.getJobId());
            }
        }
        // False means the system does not reschedule the stopped job.
        return false;
    }

    private static void scheduleJob(Context context, JobInfo jobInfo)
    {
        JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The result is JobScheduler.RESULT_SUCCESS (1) or RESULT_FAILURE (0) and is only logged.
        int result = scheduler.schedule(jobInfo);
        Log.d(TAG, "Scheduling result is " + result);
    }

    /**
     * Cancel any old and present requests
     * @param context
     */
    public static void cancelAllSyncRequests(Context context)
    {
        JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // After cancelAll, each job still returned by getAllPendingJobs is cancelled by its id.
        scheduler.cancelAll();
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        for(JobInfo job : jobs) scheduler.cancel(job.getId());
    }

    /**
     * Call to schedule periodic sync. It will stay persisted between sessions
     * @param context
     * @param inputId
     * @param vBoxEpgSyncJobServiceClass Custom class extending VBoxEpgSyncJobService, with overridden required methods
     * @param requestPeriodMillis Interval in ms between periodic runs of the job
     * @param syncPeriodMillis EPG duration in ms handed to the sync
     */
    public static void setUpPeriodicSync(Context context, String inputId, ComponentName vBoxEpgSyncJobServiceClass, long requestPeriodMillis, long syncPeriodMillis)
    {
        if(vBoxEpgSyncJobServiceClass.getClass().isAssignableFrom(VBoxEpgSyncJobService.class))
        {
            throw new IllegalArgumentException("This class does not extend VBoxEpgSyncJobService");
        }

        // These extras have no boot or force flag, so isFlagActive reads both as off: periodic
        // runs always compare versions and never call scheduleBootPeriodicSync.
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(BUNDLE_KEY_INPUT_ID, inputId);
        bundle.putLong(BUNDLE_KEY_SYNC_PERIOD, syncPeriodMillis);

        // setPersisted(true) keeps the job across device reboots, which requires the app to hold
        // RECEIVE_BOOT_COMPLETED.
        JobInfo.Builder builder = new JobInfo.Builder(PERIODIC_SYNC_JOB_ID, vBoxEpgSyncJobServiceClass)
                .setExtras(bundle)
                .setPeriodic(requestPeriodMillis)
                .setPersisted(true);
        scheduleJob(context, builder.build());
        Log.d(TAG, "Job has been scheduled for every " + requestPeriodMillis + "ms");
    }

    /**
     * Schedule the immediate start of EPG sync process (with no periodic sync reminder on boot)
     * @param context
     * @param inputId
     * @param vBoxEpgSyncJobServiceClass
     */
    public static void requestImmediateSync(Context context, String inputId, ComponentName vBoxEpgSyncJobServiceClass)
    {
        // The four public variants differ only in flags (boot, force): this one (false, false),
        // boot (true, false), forced boot (true, true), forced (false, true).
        requestImmediateSync(context, inputId, false, false, vBoxEpgSyncJobServiceClass);
    }

    /**
     * Instantly start EPG sync and schedule the periodic sync only after the boot
     * @param context
     * @param inputId
     * @param vBoxEpgSyncJobServiceClass
     */
    public static void requestBootImmediateSync(Context context, String inputId, ComponentName vBoxEpgSyncJobServiceClass)
    {
        requestImmediateSync(context, inputId, true, false, vBoxEpgSyncJobServiceClass);
    }

    /**
     * Force instantly start EPG sync and schedule the periodic sync only after the boot without any individual analysis per job
     * @param context
     * @param inputId
     * @param vBoxEpgSyncJobServiceClass
     */
    public static void forceImmediateBootSync(Context context, String inputId, ComponentName vBoxEpgSyncJobServiceClass)
    {
        requestImmediateSync(context, inputId, true, true, vBoxEpgSyncJobServiceClass);
    }

    /**
     * Force instantly start EPG sync without any individual analysis per job
     * @param context
     * @param inputId
     * @param vBoxEpgSyncJobServiceClass
     */
    public static void forceImmediateSync(Context context, String inputId, ComponentName vBoxEpgSyncJobServiceClass)
    {
        requestImmediateSync(context, inputId, false, true, vBoxEpgSyncJobServiceClass);
    }

    private static void requestImmediateSync(Context context, String inputId, boolean bootRequest, boolean forceSync, ComponentName vBoxEpgSyncJobServiceClass)
    {
        // Every public immediate request uses the 1-hour guide duration.
        requestImmediateSync(context, inputId, DEFAULT_IMMEDIATE_EPG_DURATION_MILLIS, vBoxEpgSyncJobServiceClass, bootRequest, forceSync);
    }

    protected static void requestImmediateSync(Context context, String inputId, long durationMillis, ComponentName vBoxEpgSyncJobServiceClass, boolean bootRequest, boolean forceSync)
    {
        if(vBoxEpgSyncJobServiceClass.getClass().isAssignableFrom(VBoxEpgSyncJobService.class))
        {
            throw new IllegalArgumentException("This class does not extend VBoxEpgSyncJobService");
        }

        PersistableBundle bundle = new PersistableBundle();
        // The "force" and "expedited" booleans are only added on API 22 and up, where
        // PersistableBundle.putBoolean exists; nothing in this class reads them.
        if(Build.VERSION.SDK_INT >= 22)
        {
            bundle.putBoolean("force", true);
            bundle.putBoolean("expedited", true);
        }
        bundle.putInt(BUNDLE_KEY_BOOT_REQUEST, bootRequest ? BUNDLE_FLAG_ACTIVE : BUNDLE_FLAG_OFF);
        bundle.putInt(BUNDLE_KEY_FORCE_SYNC, forceSync ? BUNDLE_FLAG_ACTIVE : BUNDLE_FLAG_OFF);
        bundle.putString(BUNDLE_KEY_INPUT_ID, inputId);
        bundle.putLong(BUNDLE_KEY_SYNC_PERIOD, durationMillis);

        // One-off job: no period and not persisted, so it is lost if the device reboots before it
        // runs.
        JobInfo.Builder builder = new JobInfo.Builder(REQUEST_SYNC_JOB_ID, vBoxEpgSyncJobServiceClass)
                .setExtras(bundle)
                .setOverrideDeadline(OVERRIDE_DEADLINE_MILLIS);

        scheduleJob(context, builder.build());
        Log.d(TAG, "Single job scheduled");
    }

    /**
     * Runs one sync for one job on a background thread and reports the result back on the main
     * thread.
     */
    private class EpgSyncTask extends AsyncTask<Void, Void, Integer>
    {
        private final JobParameters params;
        private String mInputId;
        private DeviceManager deviceManager;

        public EpgSyncTask(JobParameters params)
        {
            this.params = params;
            // The device manager is fetched when onStartJob builds the task, before execute.
            deviceManager = VBoxConnect.getDeviceManager();
        }

        @Override
        public Integer doInBackground(Void... values)
        {
            PersistableBundle extras = params.getExtras();
            mInputId = extras.getString(BUNDLE_KEY_INPUT_ID);

            final boolean forceSync = isFlagActive(extras, BUNDLE_KEY_FORCE_SYNC);
            // A job without a stored period falls back to 1 hour of guide data.
            final long periodMillis = extras.getLong(BUNDLE_KEY_SYNC_PERIOD, DEFAULT_IMMEDIATE_EPG_DURATION_MILLIS);

            if(mInputId == null)
            {
                if(DEBUG) Log.d(TAG, "doInBackground: NO INPUT ID?!?" + params.getJobId());
                return ERROR_INPUT_ID_NULL;
            }

            // Catches a cancel issued before any device request is made.
            if(isCancelled())
            {
                if(DEBUG) Log.d(TAG, "doInBackground: SYNC CANCELLED: " + params.getJobId());
                return ERROR_EPG_SYNC_CANCELED;
            }

            // Channels are refreshed by default, which also holds on forced runs; only a version
            // change or a periodic job replaces it with the comparison. Example: versions differ
            // under equals, current channelsVersion 5 and remote 7 gives true; remote also 5 gives
            // false.
            boolean shouldUpdateChannels = true;
            if(!forceSync)
            {
                try
                {
                    DataBaseVersion currentVersion = DataBaseVersion.createNew();
                    DataBaseVersion remoteVersion = deviceManager.requestDatabaseVersion();
                    DatabaseCompare databaseCompare = new DatabaseCompare(currentVersion, remoteVersion);

                    if(databaseCompare.isVersionChange() || isPeriodicSync())
                    {
                        shouldUpdateChannels = databaseCompare.isChannelUpdateNeeded();
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    return ERROR_DEVICE_CONNECTION;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // Any other failure cancels the periodic and immediate EPG jobs. Sync has to
                    // be set up again afterwards.
                    JobScheduler scheduler = (JobScheduler)getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    scheduler.cancel(PERIODIC_SYNC_JOB_ID);
                    scheduler.cancel(REQUEST_SYNC_JOB_ID);
                    return ERROR_DEVICE_CONNECTION;
                }
            }
            // Runs on the background thread; the subclass's int result is what onPostExecute
            // receives.
            return syncAllChannels(mInputId, shouldUpdateChannels, periodMillis);
        }

        private boolean isPeriodicSync()
        {
            return params.getJobId() == PERIODIC_SYNC_JOB_ID;
        }

        /**
         * In case of any errors broadcast them
         * If EPG sync is complete launch procedure to schedule next boot sync
         * @param integer
         */
        @Override
        public void onPostExecute(@SyncResult Integer integer)
        {
            // The job is released first, whatever the result, and only then is the outcome
            // broadcast.
            onJobFinished();
            // ERROR_INPUT_ID_NULL, ERROR_NO_PROGRAMS and ERROR_DATABASE_INSERT match no case and
            // produce no broadcast.
            switch(integer)
            {
                case ERROR_EPG_SYNC_CANCELED:
                case ERROR_NO_CHANNELS:
                case ERROR_DATABASE_SAME_VERSION:
                case ERROR_DEVICE_CONNECTION:
                    broadcastError(mInputId, integer);
                    break;
                case SYNC_COMPLETE:
                    epgSyncFinished(params);
                    break;
            }
        }

        @Override
        public void onCancelled(Integer res)
        {
            if(DEBUG) Log.d(TAG, "EpgSyncTask onCancelled");
            cancelSync();
            onJobFinished();
        }

        private void onJobFinished()
        {
            // Dropping the entry means a later onStopJob for this id finds no task; false tells
            // the system not to reschedule.
            VBoxEpgSyncJobService.this.mTaskArray.delete(params.getJobId());
            jobFinished(params, false);
        }

        private void epgSyncFinished(JobParameters params)
        {
            if(DEBUG) Log.d(TAG, "taskFinished(" + params.getJobId() + ")");
            notifySyncFinished(params);
            checkBootPeriodicSync(params);
        }

        private void checkBootPeriodicSync(JobParameters params)
        {
            // Only immediate jobs can carry the boot flag, so this runs only after a boot request
            // completes.
            final boolean bootRequest = isFlagActive(params.getExtras(), BUNDLE_KEY_BOOT_REQUEST);
            if(bootRequest)
            {
                scheduleBootPeriodicSync(mContext);
            }
        }

        private boolean isFlagActive(final PersistableBundle bundle, final String key)
        {
            // A missing key reads as BUNDLE_FLAG_OFF, so jobs without flags count as neither boot
            // nor forced.
            return bundle.getInt(key, BUNDLE_FLAG_OFF) == BUNDLE_FLAG_ACTIVE;
        }
    }

    private void notifySyncFinished(JobParameters params)
    {
        Intent intent = new Intent(ACTION_SYNC_STATUS_CHANGED);
        intent.putExtra(BUNDLE_KEY_INPUT_ID, params.getExtras().getString(BUNDLE_KEY_INPUT_ID));
        intent.putExtra(SYNC_STATUS, SYNC_FINISHED);
        broadcastMessage(intent);
    }

    protected void broadcastError(final String inputId, final int resultError)
    {
        Intent intent = new Intent(ACTION_SYNC_STATUS_CHANGED);
        intent.putExtra(BUNDLE_KEY_INPUT_ID, inputId);
        intent.putExtra(SYNC_STATUS, SYNC_ERROR);
        intent.putExtra(BUNDLE_KEY_ERROR_REASON, resultError);
        broadcastMessage(intent);
    }

    /**
     * Protected so subclasses can send their own status intents; LocalBroadcastManager delivers
     * only to receivers in this app's process.
     */
    protected void broadcastMessage(Intent intent)
    {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Compares the local and device database versions; a null version is replaced by
     * DataBaseVersion.createNew() so neither check meets null.
     */
    private class DatabaseCompare
    {
        private final DataBaseVersion currentVersion;
        private final DataBaseVersion remoteVersion;

        public DatabaseCompare(final DataBaseVersion currentVersion, final DataBaseVersion remoteVersion)
        {
            this.currentVersion = currentVersion == null ? DataBaseVersion.createNew() : currentVersion;
            this.remoteVersion = remoteVersion == null ? DataBaseVersion.createNew() : remoteVersion;
        }

        public boolean isVersionChange()
        {
            // Needs the versions to differ under equals and the local channelsVersion to be
            // positive: current 0 never counts as a change.
            return !currentVersion.equals(remoteVersion) && currentVersion.channelsVersion > 0;
        }

        public boolean isChannelUpdateNeeded()
        {
            // Needs channel versions that differ and a positive remote version: current 3 and
            // remote 5 gives true, remote 0 gives false.
            return currentVersion.channelsVersion != remoteVersion.channelsVersion && remoteVersion.channelsVersion > 0;
        }

        @Override
        public String toString()
        {
            return "DatabaseCompare{" +
                    "currentVersion=" + currentVersion.channelsVersion + " , " + currentVersion.programsVersion +
                    ", remoteVersion=" + remoteVersion.channelsVersion  + " , " + remoteVersion.programsVersion + '}';
        }
    }

    /**
     * This method stops all ongoing process upon job stopping
     */
    protected abstract void cancelSync();

    /**
     * This method is invoked once at the end of immediate EPG sync request to prepare for the next boot periodic sync.
     * In case of boot immediate sync request and then boot periodic sync, the {@link #setUpPeriodicSync} methods must be invoked again.
     * @param context
     */
    protected abstract void scheduleBootPeriodicSync(final Context context);

    /**
     * Execute EPG sync for all channels in background. Use AsyncTask for EPG data sync
     * @param mInputId
     * @param updateChannels
     * @param durationMillis
     */
    @SyncResult
    protected abstract int syncAllChannels(String mInputId, boolean updateChannels, final long durationMillis);

}
