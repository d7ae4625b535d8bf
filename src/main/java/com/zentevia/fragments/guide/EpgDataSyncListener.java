/*
 * Wraps a sync-done callback so that results reach it only while the lifecycle is at least
 * STARTED, and drops the callback when the owner is destroyed.
 */
package com.zentevia.fragments.guide;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.List;

public class EpgDataSyncListener implements LifecycleObserver, SyncDataAsyncTask.AsyncDoneListener {

    private Lifecycle lifecycle;
    private SyncDataAsyncTask.AsyncDoneListener listener;

    public EpgDataSyncListener(Lifecycle lifecycle, SyncDataAsyncTask.AsyncDoneListener listener) {
        this.lifecycle = lifecycle;
        this.listener = listener;
    }

    @Override
    public void onEpgDataSyncResult(List<List<CustomLinearLayout>> programListList, int fromChannel, int stopChannelName) {
        // Results that arrive while the owner is stopped, or after ON_DESTROY, fail this check, so
        // the nulled listener is not reached.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            listener.onEpgDataSyncResult(programListList, fromChannel, stopChannelName);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void removeListener() {
        listener = null;
    }

}
