/*
 * Routes an owner's lifecycle events to one MediaEventListener: ON_START calls start and ON_STOP
 * calls stop, each only when no logger is given or the logger approves the call by name. The
 * on-any pass and every other event do nothing.
 */
package com.zentevia.media;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

// Generated lifecycle adapter for MediaEventListener.
public class MediaEventListener_LifecycleAdapter implements GeneratedAdapter {
    final MediaEventListener mReceiver;

    /**
     * The receiver is fixed at construction and is the only object this adapter ever calls.
     */
    MediaEventListener_LifecycleAdapter(MediaEventListener receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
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
    }
}
