/*
 * Ties a VBoxTimeUpdates callback to a Lifecycle. On resume it registers with the settings
 * manager. On the first pause it unregisters, detaches from the lifecycle and drops the callback,
 * so it serves a single resume and pause cycle. Time updates that arrive in between are forwarded
 * to the wrapped listener.
 */
package com.zentevia.objects;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zentevia.VBoxApp;
import com.zentevia.interfaces.VBoxTimeUpdates;

public class VBoxTimeListener implements LifecycleObserver,
        VBoxTimeUpdates {
    private static final String TAG = VBoxTimeListener.class.getSimpleName();

    private Lifecycle lifecycle;
    private VBoxTimeUpdates listener;

    public static VBoxTimeListener create(Lifecycle lifecycle,
                                          VBoxTimeUpdates listener) {
        return new VBoxTimeListener(lifecycle, listener);
    }

    /**
     * Reached only through create. Adding itself as an observer here means a lifecycle that is
     * already resumed delivers ON_RESUME right away, which registers at once.
     */
    private VBoxTimeListener(Lifecycle lifecycle, VBoxTimeUpdates listener) {
        this.lifecycle = lifecycle;
        this.listener = listener;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void register() {
        Log.d(TAG, "register: ");
        VBoxApp.getSettingsManager().registerForTimeUpdates(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void unregister() {
        Log.d(TAG, "unregister: ");
        // Once the observer is removed, a later resume never calls register again, so a new
        // instance must be created for the next cycle.
        lifecycle.removeObserver(this);
        VBoxApp.getSettingsManager().unregisterFormTimeUpdates(this);
        listener = null;
    }

    @Override
    public void onVBoxTimeUpdated(long newTime) {
        // Must only be called between register and unregister, because unregister sets listener to
        // null.
        listener.onVBoxTimeUpdated(newTime);
    }
}
