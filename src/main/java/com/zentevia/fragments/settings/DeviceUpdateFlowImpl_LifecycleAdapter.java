/*
 * Routes lifecycle events to DeviceUpdateFlowImpl through direct calls. Only ON_DESTROY is
 * forwarded, to its onDestroy method.
 */
package com.zentevia.fragments.settings;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class DeviceUpdateFlowImpl_LifecycleAdapter implements GeneratedAdapter {
    final DeviceUpdateFlowImpl mReceiver;

    DeviceUpdateFlowImpl_LifecycleAdapter(DeviceUpdateFlowImpl receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The receiver has no handler for every event, so the any-event pass returns without doing
        // anything.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // With a logger, onDestroy runs only if the logger approves the call; without one it
            // always runs.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
            }
        }
    }
}
