/*
 * Collapses repeated submissions of the same key into a single listener call. submit schedules one
 * task per key on a one-thread scheduler. Later submits for that key push the task's deadline back
 * instead of adding a task. A task that wakes before its deadline reschedules itself for the time
 * left. Once the deadline has passed, or after more than 15 delays counted in pendingCount, it
 * marks itself fired, calls the listener and removes itself from the map. shutdown stops the
 * scheduler.
 */
package com.brivinex.eke.activity.common.chat;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Debouncer<T> {
    /**
     * One counter shared by all keys, reset when a new task is scheduled and when a callback
     * fires.
     */
    private int pendingCount;

    private final ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(1);

    private final ConcurrentHashMap<T, DebounceTask> tasks =
            new ConcurrentHashMap<>();

    private final int delayMillis;

    private final DebounceCallback<T> listener;

    private class DebounceTask implements Runnable {

        private final T key;

        private long deadlineMillis;

        private final Object lock = new Object();

        public DebounceTask(T key) {
            this.key = key;
            this.refreshDeadline();
        }

        public boolean refreshDeadline() {
            boolean result = true;
            synchronized (lock) {
                // A negative deadline means this task has already fired; returning false makes
                // submit install a new task.
                if (this.deadlineMillis < 0) {
                    result = false;
                } else {
                    this.deadlineMillis = System.currentTimeMillis() + delayMillis;
                }
            }
            return result;
        }

        public void run() {
            synchronized (lock) {
                long remaining = deadlineMillis - System.currentTimeMillis();
                if (remaining > 0) {
                    // After more than 15 delays the callback fires even though the deadline is
                    // still ahead, so a steady stream of submits cannot hold the key forever.
                    if (pendingCount > 15) {
                        this.deadlineMillis = -1;
                        pendingCount = 0;
                        try {
                            listener.onDebounced(this.key);
                        } finally {
                            // Removing in finally lets a later submit create a fresh task even if
                            // the listener throws.
                            tasks.remove(this.key);
                        }
                    } else {
                        pendingCount++;
                        scheduler.schedule(this, remaining, TimeUnit.MILLISECONDS);
                    }
                } else {
                    this.deadlineMillis = -1;
                    pendingCount = 0;
                    try {
                        listener.onDebounced(this.key);
                    } finally {
                        tasks.remove(this.key);
                    }
                }
            }
        }
    }

    public Debouncer(DebounceCallback<T> listener, int delayMillis) {
        this.listener = listener;
        this.delayMillis = delayMillis;
    }

    public void submit(T callee) {
        DebounceTask task = new DebounceTask(callee);
        DebounceTask prev;
        do {
            // If the existing task has already fired, refreshDeadline returns false and the loop
            // retries putIfAbsent. The retry succeeds once that task has removed itself from the
            // map.
            prev = tasks.putIfAbsent(callee, task);
            if (prev == null) {
                pendingCount = 0;
                scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
            } else {
                pendingCount++;
            }
        } while (prev != null && !prev.refreshDeadline());
    }

    public void shutdown() {
        scheduler.shutdownNow();
    }
}
