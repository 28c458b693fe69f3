package com.garbelix.operations.migrate.utils;

import com.garbelix.operations.migrate.error.GPCException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs {@link SDKTaskRunnable} tasks on background thread pools. The core pool size is
 * (CPU_COUNT + 1).
 */
public class SDKTask {

    private static final String TAG = "SDKTask";

    /**
     * A snapshot taken at class load; it is not refreshed later.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final int KEEP_ALIVE = 1;

    /**
     * The unbounded queue means this pool never grows past CORE_POOL_SIZE threads, so
     * MAXIMUM_POOL_SIZE has no effect.
     */
    private static final BlockingQueue<Runnable> sSinglePoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);

    /**
     * Static, as is the one pool that every instance shares. With 8 CPUs, 9 core threads and 10
     * queued tasks are filled first, then up to 17 threads; the next task is rejected.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    /**
     * An interface for a task that returns a result, or throws an exception.
     */
    public interface SDKTaskRunnable<R> {
        /**
         * Compute a result, or throw an exception if unable to do so.
         */
        R run() throws Exception;
    }

    /**
     * An interface for listening to result after finishing an async task.
     */
    public interface SDKTaskResultListener<R> {
        /**
         * Call after an asynchronously task is finished.
         * 
         * @param error
         * @param result
         */
        void onResult(GPCException error, R result);
    }

    private static final ThreadFactory sSinglePoolThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Log.d(TAG, "TimeConsumingTask newThread");
            return new Thread(r, "TimeConsumingTask #" + threadCount.getAndIncrement());
        }
    };

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Log.d(TAG, "FrequentlyTask newThread");
            return new Thread(r, "FrequentlyTask #" + threadCount.getAndIncrement());
        }
    };

    public static final String ERROR_TASK = "10001";
    public static final String ERROR_EXECUTOR = "10002";
    /**
     * An {@link Executor} instance that can execute Runnables concurrently, with an unbounded
     * work queue.
     */
    private static final Executor SINGLE_INSTANCE_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sSinglePoolWorkQueue,
            sSinglePoolThreadFactory);

    /**
     * An {@link Executor} instance that can execute Runnables concurrently, with a work queue
     * of 10 entries.
     */
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * The listener is called on the worker thread, or on the caller's thread when the executor
     * rejects the task.
     */
    private <R> void excute(Executor executor, final SDKTaskRunnable<R> task,
            final SDKTaskResultListener<R> listener) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        R result = task.run();
                        if (listener != null) {
                            listener.onResult(GPCException.noneException(), result);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        if (listener != null) {
                            // Any exception from the task is reduced to ERROR_TASK; its details
                            // appear only in the log.
                            listener.onResult(GPCException.exception(ERROR_TASK), null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "", e);
            if (listener != null) {
                listener.onResult(GPCException.exception(ERROR_EXECUTOR), null);
            }
        }
    }

    /**
     * Execute frequently task.
     * 
     * @param task the task.
     * @param listener the listener.
     */
    public <R> void excuteForFrequently(SDKTaskRunnable<R> task, SDKTaskResultListener<R> listener) {
        excute(THREAD_POOL_EXECUTOR, task, listener);
    }

    /**
     * Execute time consuming task.
     * 
     * @param task the task.
     * @param listener the listener.
     */
    public <R> void excuteForTimeConsuming(SDKTaskRunnable<R> task,
            SDKTaskResultListener<R> listener) {
        excute(SINGLE_INSTANCE_EXECUTOR, task, listener);
    }

}
