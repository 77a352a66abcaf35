/*
 * Builds fixed-size pools of named threads for the upload tasks.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools of the upload tasks.
 */
public class FileUploadExecutors {

    /**
     * A pool of {@code core} named threads ("prefix-1", ...) over an unbounded queue.
     */
    public static ThreadPoolExecutor newDefaultThreadPool(int core, final String threadPrefix) {
        // The counter belongs to one pool, so each pool's first thread is numbered 1; for example,
        // prefix "upload" gives upload-1, upload-2.
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum are equal and the queue has no bound, so the pool never grows past core
        // threads and extra tasks wait in the queue.
        return new ThreadPoolExecutor(core, core, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        return new Thread(runnable, threadPrefix + "-" + count.incrementAndGet());
                    }
                });
    }
}
