/*
 * Routes lifecycle events to EpgDataSyncListener: ON_DESTROY calls removeListener, and every other
 * event, as well as the any-event pass, does nothing.
 */
package com.zentevia.fragments.guide;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class EpgDataSyncListener_LifecycleAdapter implements GeneratedAdapter {

    final EpgDataSyncListener mReceiver;

    EpgDataSyncListener_LifecycleAdapter(EpgDataSyncListener receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // With no logger the call always runs; with a logger, it runs only if the logger
            // approves this method name and call type.
            if (!hasLogger || logger.approveCall("removeListener", 1)) {
                mReceiver.removeListener();
            }
            return;
        }
    }
}
