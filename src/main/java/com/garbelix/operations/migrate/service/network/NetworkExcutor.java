package com.garbelix.operations.migrate.service.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared pool for network work; threads are made on demand, so calls never wait for each other.
 */
public class NetworkExcutor {

    /**
     * Cached pool: idle threads are reused, there is no upper bound on threads, and numbered names
     * tell them apart in thread dumps.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "NetworkTask #" + count.getAndIncrement());
        }
    });

    public static ExecutorService instance() {
        return EXECUTOR;
    }
}
