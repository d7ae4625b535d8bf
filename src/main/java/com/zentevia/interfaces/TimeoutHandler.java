/*
 * Schedules a one-shot timeout on a Handler, forwards its expiry to a TimeoutListener and ties the
 * timer to a Lifecycle. Creating one through create registers it as an observer. ON_START arms the
 * timer, ON_STOP cancels it, and ON_DESTROY unregisters the observer and drops the listener.
 * Callers restart the countdown with resetTimeout or cancel it with stopTimeout.
 */
package com.zentevia.interfaces;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zentevia.utils.Logger;

@SuppressWarnings("unused")
public class TimeoutHandler implements LifecycleObserver, TimeoutListener {
    private static final String TAG = TimeoutHandler.class.getSimpleName();
    /**
     * Delay in milliseconds; a value of zero or below disables scheduling in resetTimeout.
     */
    private final int timeout;
    private Handler handler;
    private TimeoutListener listener;
    private Lifecycle lifecycle;

    public static TimeoutHandler create(Lifecycle lifecycle, int timeout, TimeoutListener listener) {
        return new TimeoutHandler(lifecycle, timeout, listener);
    }

    private TimeoutHandler(Lifecycle lifecycle, int timeout, TimeoutListener listener) {
        // The no-argument Handler binds to the constructing thread's Looper, so onTimeout runs on
        // that thread.
        this.handler = new Handler();
        this.timeout = timeout;
        this.lifecycle = lifecycle;
        this.listener = listener;
        lifecycle.addObserver(this);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void start() {
        Logger.d(TAG, "start:");
        resetTimeout();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stop() {
        Logger.d(TAG, "stop:");
        handler.removeCallbacksAndMessages(null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Logger.d(TAG, "destroy:");
        lifecycle.removeObserver(this);
        listener = null;
    }

    public void resetTimeout() {
        // Clearing first keeps at most one pending timeout. For example, with timeout 5000, calls
        // at t=0 and t=3000 fire only once, at t=8000.
        handler.removeCallbacksAndMessages(null);
        if (timeout > 0) {
            handler.postDelayed(this::onTimeout, timeout);
        }
    }

    public void stopTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTimeout() {
        // Skips delivery if the owner dropped below STARTED before the posted callback ran.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            listener.onTimeout();
        }
    }
}
