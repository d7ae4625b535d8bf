/*
 * A WorkManager worker whose work step does nothing and reports success, so every run finishes at
 * once without touching any data.
 */
package com.zentevia.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class VBoxSyncWorker extends Worker {
    public VBoxSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}
