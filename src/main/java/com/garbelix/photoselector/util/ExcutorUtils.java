/*
 * Provides two shared thread pools for background work: a small bounded pool and an unbounded
 * cached pool used for thumbnail loading. Both execute helpers fall back to running the task on
 * the calling thread when the pool throws on submission.
 */
package com.garbelix.photoselector.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  Excutor Utils, Get ThreadPool
 * */
public class ExcutorUtils {

    /**
     * Holds up to 128 waiting tasks. The pool grows past its one core thread to two threads only
     * when this queue is full.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 in creation order.
            return new Thread(r, "OPS Thread Image #" + mCount.getAndIncrement());
        }
    };

    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 2;
    /**
     * An idle second thread ends after one second.
     */
    private static final int KEEP_ALIVE = 1;

    private static final Executor THREAD_POOL_EXECUTOR;
    // cache executor for thumb photos
    private static final Executor CACHE_POOL_EXECUTOR;

    static {
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        // Creates a new thread whenever none is idle, with no upper limit.
        CACHE_POOL_EXECUTOR = Executors.newCachedThreadPool();
    }

    public static Executor instanceExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

    public static Executor instanceCacheExecutor() {
        return CACHE_POOL_EXECUTOR;
    }

    public static void executeCache(Runnable command) {
        try {
            instanceCacheExecutor().execute(command);
        } catch (Exception e) {
            // Runs synchronously, so the caller waits until the task ends.
            command.run();
        }
    }

    public static void execute(Runnable command) {
        try {
            instanceExecutor().execute(command);
        } catch (Exception e) {
            // Example: with two threads busy and 128 tasks queued, the 131st task is rejected and
            // runs here on the caller's thread.
            command.run();
        }
    }

}
