/*
 * Builds one process-wide thread pool in a static initialiser and hands it out both as a plain
 * Executor and as an RxJava Scheduler, so all background work shares the same threads, queue and
 * rejection rule.
 */
package com.common.module;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局线程池
 */
public class AppExecutors {
    private static final int corePoolSize;
    private static final int maximumPoolSize; //线程池最大线程数
    private static final int cpuCount;
    /**
     * Holds up to 128 waiting tasks; threads beyond the core count are started only once this
     * queue is full.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);
    private static final ThreadPoolExecutor.DiscardOldestPolicy rejectionHandler = new ThreadPoolExecutor.DiscardOldestPolicy();
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        public Thread newThread(Runnable paramRunnable) {
            return new Thread(paramRunnable, "xhb #" + this.counter.getAndIncrement());
        }
    };
    private static final ThreadPoolExecutor executor;

    static {
        cpuCount = Runtime.getRuntime().availableProcessors();
        // 核心线程数限制在2到8之间
        corePoolSize = Math.max(2, Math.min(cpuCount - 1, 8));
        // Eight times the processor count, plus one; for example, 4 processors give 32 | 1 = 33.
        maximumPoolSize = cpuCount << 3 | 0x1;
        // Idle threads above the core size exit after 30 seconds; when the queue is full and every
        // thread is busy, the oldest queued task is dropped to make room.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS, workQueue, threadFactory, rejectionHandler);
    }

    public AppExecutors() {
    }

    public static Executor getExecutor() {
        return executor;
    }

    public static Scheduler getScheduler() {
        return Schedulers.from(getExecutor());
    }
}
