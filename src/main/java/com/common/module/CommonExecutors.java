package com.common.module;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * One serial worker on the shared pool: work scheduled on it runs off the main thread, one task at
 * a time, in the order scheduled.
 */
public class CommonExecutors {

    private static final CommonExecutors INSTANCE = new CommonExecutors();

    public final Scheduler.Worker executor = Schedulers.from(AppExecutors.getExecutor()).createWorker();

    public static CommonExecutors getExecutor() {
        return INSTANCE;
    }
}
