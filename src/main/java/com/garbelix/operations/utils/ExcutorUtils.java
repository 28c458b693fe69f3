/*
 * Holds two shared background executors for the module. execute and instanceExecutor use one
 * bounded ThreadPoolExecutor with named threads. instanceExecutorService returns a separate
 * single-thread fixed pool. Tasks given to the two executors do not share threads or queues.
 */
package com.garbelix.operations.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExcutorUtils {

    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 2;
    private static final int KEEP_ALIVE = 1;

    /**
     * Names threads "OPS Thread #1", "#2" and so on; the counter never resets, so a replaced
     * thread gets the next number.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "OPS Thread #" + threadNumber.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    /**
     * A ThreadPoolExecutor adds threads past the core size only when the queue is full. So tasks
     * run one at a time until 128 are waiting. The next task starts a second thread, and any task
     * beyond 2 running plus 128 queued is rejected by the default abort policy. An idle second
     * thread ends after 1 second.
     */
    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * Uses its own single thread, with the default thread factory and the unbounded queue of a
     * fixed pool, so it never rejects tasks for lack of room.
     */
    private static ExecutorService sFixedThreadPool = Executors.newFixedThreadPool(CORE_POOL_SIZE);

    public static void execute(Runnable r) {
        instanceExecutor().execute(r);
    }

    public static Executor instanceExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

    public static ExecutorService instanceExecutorService() {
        return sFixedThreadPool;
    }
}
