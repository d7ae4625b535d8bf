/*
 * Forwards media events from VboxMediaManager to a wrapped EventListener only while a Lifecycle is
 * started. ON_START registers this object with VboxMediaManager. ON_STOP unregisters it, stops
 * observing and drops the listener, so each instance covers one start-stop cycle.
 */
package com.zentevia.media;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class MediaEventListener implements LifecycleObserver, EventListener{

    private static final String TAG = MediaEventListener.class.getSimpleName();

    private EventListener listener;

    private Lifecycle lifecycle;

    public static MediaEventListener create(Lifecycle lifecycle, EventListener eventListener){
        return new MediaEventListener(lifecycle, eventListener);
    }

    private MediaEventListener(Lifecycle lifecycle, EventListener eventListener){
        this.lifecycle = lifecycle;
        listener = eventListener;
        // addObserver replays lifecycle events up to the current state, so creating this while the
        // owner is already started calls start at once.
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void start(){
        Log.d(TAG, "start: ");
        VboxMediaManager.getInstance().registerEventListener(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stop(){
        Log.d(TAG, "stop: ");
        // Once removed, a later ON_START does not register this instance again; use create to make
        // a new one.
        lifecycle.removeObserver(this);
        VboxMediaManager.getInstance().unregisterEventListener(this);
        listener = null;
    }

    @Override
    public void onMediaPlaybackCompleted() {
        // Events that arrive while the owner is below STARTED are dropped, not queued.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            listener.onMediaPlaybackCompleted();
        }
    }

    @Override
    public void onMediaPlaybackStarted() {
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            listener.onMediaPlaybackStarted();
        }
    }

    @Override
    public void onMediaError() {
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            listener.onMediaError();
        }
    }
}
