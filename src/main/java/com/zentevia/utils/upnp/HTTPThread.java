/*
 * Base class for queued download threads. Status moves from PENDING to RUNNING in start() and to
 * FINISHED in finish(), with every status access guarded by the instance lock. Subclasses must
 * call finish() when run ends, so that the queue handler gets a message with obj set to the thread
 * and what set to its status. onDequeue is the hook that subclasses implement.
 */
package com.zentevia.utils.upnp;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

abstract class HTTPThread extends Thread {
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    protected int _Status = STATUS_PENDING;
    private SoftReference<Handler> _loadQueueHandler;

    public HTTPThread() {
        super();
    }

    public abstract void onDequeue();

    /**
     * Only a pending thread starts. A second call is ignored instead of letting Thread.start
     * throw.
     */
    public void start() {
        if (getStatus() == STATUS_PENDING) {
            synchronized (this) {
                _Status = STATUS_RUNNING;
            }

            super.start();
        }
    }

    public void setLoadQueueHandler(Handler queue) {

        // The handler is held through a SoftReference.
        _loadQueueHandler = new SoftReference<Handler>(queue);
    }

    public int getStatus() {
        synchronized (this) {
            return _Status;
        }
    }

    public void finish() {
        synchronized (this) {
            _Status = STATUS_FINISHED;
        }

        /**Inform queue to change job*/
        if (_loadQueueHandler != null) {
            // The message's what is STATUS_FINISHED (2), and obj lets the queue identify which job
            // completed.
            Message qmsg = new Message();
            qmsg.obj = this;
            qmsg.what = _Status;
            _loadQueueHandler.get().sendMessage(qmsg);
        }
    }
}
