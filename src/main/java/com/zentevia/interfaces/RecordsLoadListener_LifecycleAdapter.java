/*
 * Routes lifecycle events to RecordsLoadListener through direct calls. Only ON_DESTROY is acted
 * on, and it calls stop; every other event falls through untouched.
 */
package com.zentevia.interfaces;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class RecordsLoadListener_LifecycleAdapter implements GeneratedAdapter {
    final RecordsLoadListener mReceiver;

    RecordsLoadListener_LifecycleAdapter(RecordsLoadListener receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The ON_ANY pass is ignored because no method here observes every event.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // With a logger present, approveCall can refuse a repeat call of stop, which is then
            // skipped; without a logger the call always proceeds.
            if (!hasLogger || logger.approveCall("stop", 1)) {
                mReceiver.stop();
            }
        }
    }
}
