/*
 * Syncs the device's recordings list in the background as JobScheduler jobs, once on request or
 * hourly on a persisted schedule, both needing a network connection. onStartJob starts a
 * RecordsListSyncTask tracked by job id. The task fetches the list from the device manager, hands
 * the input id from the job extras to the subclass through setInputId, then passes the same list
 * to syncRecordedRecords and then syncExternalRecords. A failed fetch skips all three subclass
 * calls, and the job is marked finished without rescheduling.
 */
package com.ralverio.connect.sync;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.Record;

import java.util.List;

public abstract class VBoxRecordsSyncService extends JobService
{

    private static final String TAG = VBoxRecordsSyncService.class.getName();

    private Context mContext;
    private static final Object mContextLock = new Object();
    private static final boolean DEBUG = true;

    private final SparseArray<RecordsListSyncTask> mTaskArray = new SparseArray<>();

    /**
     * Ids 100 and 101 differ from the EPG service's 0 and 1, because job ids are shared across the
     * app and a matching id would replace the other service's job.
     */
    private static final int PERIODIC_SYNC_JOB_ID = 100;
    private static final int REQUEST_SYNC_JOB_ID = 101;
    private static final long OVERRIDE_DEADLINE_MILLIS = 1000;
    /**
     * Base retry delay for the immediate job, doubled under the exponential policy: 2, 4, then 8
     * minutes.
     */
    private static final long DEFAULT_BACKOFF_TIME = 2 * 60 * 1000L;
    private static final long DEFAULT_PERIODIC_RECORDS_SYNC_TIME = 60 * 60 * 1000L;

    public static final String BUNDLE_KEY_INPUT_ID = VBoxRecordsSyncService.class.getPackage().getName() + ".bundle_key_input_id";

    public static boolean isPeriodicSyncJob(JobInfo jobInfo)
    {
        return jobInfo.getId() == PERIODIC_SYNC_JOB_ID;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        if(DEBUG) Log.d(TAG, "Created VBoxRecordsSyncService");
        synchronized(mContextLock)
        {
            if(mContext == null) mContext = getApplicationContext();
        }
    }

    @Override
    public boolean onStartJob(@NonNull JobParameters params)
    {
        if(DEBUG) Log.d(TAG, "onStartJob(" + params.getJobId() + ")");
        RecordsListSyncTask task = new RecordsListSyncTask(params);
        synchronized(mTaskArray)
        {
            mTaskArray.put(params.getJobId(), task);
        }
        task.execute();
        // True keeps the job active until the task calls jobFinished from onPostExecute.
        return true;
    }


    @Override
    public boolean onStopJob(@NonNull JobParameters params)
    {
        synchronized(mTaskArray)
        {
            int key = params.getJobId();
            RecordsListSyncTask task = mTaskArray.get(key);
            if(task != null)
            {
                // Unlike the EPG service, stopping calls no subclass hook; cancel(true) only
                // interrupts the task's thread.
                task.cancel(true);
                mTaskArray.delete(params.getJobId());
            }
        }
        return false;
    }

    private static void scheduleJob(Context context, JobInfo jobInfo)
    {
        JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = scheduler.schedule(jobInfo);
        Log.d(TAG, "Scheduling result is " + result);
    }

    protected static void setUpPeriodicSync(Context context, String inputId, ComponentName vBoxRecordsSyncServiceClass)
    {
        if(vBoxRecordsSyncServiceClass.getClass().isAssignableFrom(VBoxRecordsSyncService.class))
        {
            throw new IllegalArgumentException("This class does not extend VBoxRecordsSyncService");
        }

        final PersistableBundle bundle = new PersistableBundle();
        bundle.putString(BUNDLE_KEY_INPUT_ID, inputId);

        // Persisted hourly job that runs only while some network is available.
        final JobInfo.Builder builder = new JobInfo.Builder(PERIODIC_SYNC_JOB_ID, vBoxRecordsSyncServiceClass)
                .setExtras(bundle)
                .setPeriodic(DEFAULT_PERIODIC_RECORDS_SYNC_TIME)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        scheduleJob(context, builder.build());
        Log.d(TAG, "records periodic sync job scheduled for every " + DEFAULT_PERIODIC_RECORDS_SYNC_TIME + "ms");
    }

    protected static void requestImmediateSync(Context context, String inputId, ComponentName vBoxRecordsSyncServiceClass)
    {
        if(vBoxRecordsSyncServiceClass.getClass().isAssignableFrom(VBoxRecordsSyncService.class))
        {
            throw new IllegalArgumentException("This class does not extend VBoxRecordsSyncService");
        }

        final PersistableBundle bundle = new PersistableBundle();
        // Same API 22 guard as the EPG requests; nothing in this class reads these two booleans.
        if(Build.VERSION.SDK_INT >= 22)
        {
            bundle.putBoolean("force", true);
            bundle.putBoolean("expedited", true);
        }
        bundle.putString(BUNDLE_KEY_INPUT_ID, inputId);

        final JobInfo.Builder builder = new JobInfo.Builder(REQUEST_SYNC_JOB_ID, vBoxRecordsSyncServiceClass)
                .setExtras(bundle)
                .setOverrideDeadline(OVERRIDE_DEADLINE_MILLIS)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setBackoffCriteria(DEFAULT_BACKOFF_TIME, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        final JobInfo jobInfo = builder.build();
        scheduleJob(context, jobInfo);
        Log.d(TAG, "records immediate sync job scheduled: " + jobInfo.getId());
    }

    private class RecordsListSyncTask extends AsyncTask<Void, Void, Void>
    {
        private final String TAG = RecordsListSyncTask.class.getName();
        private final JobParameters params;
        private String inputId;

        public RecordsListSyncTask(JobParameters params)
        {
            this.params = params;
            // Read when onStartJob builds the task; it is null if the job extras have no input id.
            this.inputId = params.getExtras().getString(BUNDLE_KEY_INPUT_ID);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            if(DEBUG) Log.d(TAG, "doInBackground: START");
            List<Record> recordList = getVBoxRecords();
            if(recordList == null)
            {
                if(DEBUG) Log.d(TAG, "doInBackground: ERROR FETCHING RECORDS LIST");
                return null;
            }
            // The subclass gets the input id before either sync call so both can use it.
            setInputId(inputId);
            syncRecordedRecords(recordList);
            syncExternalRecords(recordList);
            if(DEBUG) Log.d(TAG, "doInBackground: FINISH");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // False tells the system not to reschedule, even after a failed fetch.
            jobFinished(params, false);
        }

        private List<Record> getVBoxRecords()
        {
            try
            {
                // Any exception is logged and turned into null, which doInBackground treats as a
                // failed fetch.
                return VBoxConnect.getDeviceManager().getRecordsList();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * These hooks run on the task's background thread, in the order setInputId,
     * syncRecordedRecords, syncExternalRecords.
     */
    protected abstract void syncRecordedRecords(List<Record> recordList);

    protected abstract void syncExternalRecords(List<Record> recordList);

    protected abstract void setInputId(String inputId);

}
