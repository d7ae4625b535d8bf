/*
 * Dispatches lifecycle events to VBoxTimeListener: ON_RESUME calls register and ON_PAUSE calls
 * unregister. Every other event, and the ON_ANY pass, is ignored.
 */
package com.zentevia.objects;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Generated class, do not modify, implementation for adapter
 */
public class VBoxTimeListener_LifecycleAdapter implements GeneratedAdapter {

    final VBoxTimeListener mReceiver;

    VBoxTimeListener_LifecycleAdapter(VBoxTimeListener receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        // With no logger, each matching event calls straight through. With a logger, approveCall
        // decides whether the named method runs for call type 1.
        boolean hasLogger = logger != null;
        // VBoxTimeListener has no ON_ANY handler, so the any-event pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("register", 1)) {
                mReceiver.register();
            }
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("unregister", 1)) {
                mReceiver.unregister();
            }
        }
    }

}
