/*
 * Wraps a Records listener so that its callbacks stop once a Lifecycle is destroyed. Building one
 * through create registers it as an observer of that Lifecycle. On ON_DESTROY, stop unregisters it
 * and drops the wrapped listener. After that, each forwarded call finds a null listener and does
 * nothing, instead of reaching a destroyed owner.
 */
package com.zentevia.interfaces;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zentevia.managers.Records;

public class RecordsLoadListener implements LifecycleObserver, Records {
    private Records listener;
    private Lifecycle lifecycle;

    public static RecordsLoadListener create(Lifecycle lifecycle, Records listener) {
        return new RecordsLoadListener(lifecycle, listener);
    }

    /**
     * Registration happens in the constructor, so the wrapper is live as soon as create returns.
     */
    private RecordsLoadListener(Lifecycle lifecycle, Records listener) {
        this.lifecycle = lifecycle;
        this.listener = listener;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void stop() {
        lifecycle.removeObserver(this);
        listener = null;
    }

    @Override
    public void onRecordsLoaded() {
        // The null check is what turns calls after destruction into no-ops.
        if (listener != null) {
            listener.onRecordsLoaded();
        }
    }

    @Override
    public void onRecordsError(String errorMessage) {
        if (listener != null) {
            listener.onRecordsError(errorMessage);
        }
    }

    @Override
    public void onExternalMediaError() {
        if (listener != null) {
            listener.onExternalMediaError();
        }
    }
}
