/*
 * Routes lifecycle events to TimeoutHandler through direct calls. ON_START calls start, ON_STOP
 * calls stop and ON_DESTROY calls destroy; any other event is ignored.
 */
package com.zentevia.interfaces;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class TimeoutHandler_LifecycleAdapter implements GeneratedAdapter {
    final TimeoutHandler mReceiver;

    TimeoutHandler_LifecycleAdapter(TimeoutHandler receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The ON_ANY pass is skipped since no method here observes every event.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is present, approveCall may refuse a repeat of the same method, which
            // is then skipped. Each branch returns, so only one method runs per event.
            if (!hasLogger || logger.approveCall("start", 1)) {
                mReceiver.start();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("stop", 1)) {
                mReceiver.stop();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("destroy", 1)) {
                mReceiver.destroy();
            }
        }
    }
}
