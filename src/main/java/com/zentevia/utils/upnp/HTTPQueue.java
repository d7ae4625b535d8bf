package com.zentevia.utils.upnp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;

/**
 * Runs queued HTTPThreads one at a time. A job with a higher priority runs before lower ones;
 * equal priorities run in the order they were queued. When a job finishes, its onDequeue is
 * called and the next one is started.
 */
public class HTTPQueue {
    private static HTTPQueue _instance;

    private final LinkedList<Job> _queue = new LinkedList<>();
    private HTTPThread _running = null;

    /**
     * Receives STATUS_FINISHED from a job's finish(), with the job as obj.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HTTPThread.STATUS_FINISHED) {
                HTTPThread thread = (HTTPThread) msg.obj;
                thread.onDequeue();
                synchronized (HTTPQueue.this) {
                    if (_running == thread) {
                        _running = null;
                    }
                    startNext();
                }
            }
        }
    };

    private HTTPQueue() {
    }

    public static synchronized HTTPQueue getInstance() {
        if (_instance == null) {
            _instance = new HTTPQueue();
        }
        return _instance;
    }

    public synchronized void enqueue(HTTPThread thread, int priority) {
        thread.setLoadQueueHandler(_handler);
        int index = 0;
        while (index < _queue.size() && _queue.get(index).priority >= priority) {
            index++;
        }
        _queue.add(index, new Job(thread, priority));
        startNext();
    }

    /**
     * Removes a job that has not started yet; a running job is left to finish.
     */
    public synchronized void dequeue(HTTPThread thread) {
        for (int i = 0; i < _queue.size(); i++) {
            if (_queue.get(i).thread == thread) {
                _queue.remove(i);
                return;
            }
        }
    }

    private synchronized void startNext() {
        if (_running == null && !_queue.isEmpty()) {
            _running = _queue.removeFirst().thread;
            _running.start();
        }
    }

    private static class Job {
        final HTTPThread thread;
        final int priority;

        Job(HTTPThread thread, int priority) {
            this.thread = thread;
            this.priority = priority;
        }
    }
}
