/*
 * Runs a Task once, after a delay in seconds or milliseconds, on the scheduler from
 * InnerLogicManager, which must be available when called. Each call wraps the task in a new
 * Runnable.
 */
package com.ixravel.commons;

import com.ixravel.logic.inner.InnerLogicManager;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {

    /**
     * 定时任务
     */
    public static void scheduleSeconds(int seconds, Task task) {
        ScheduledExecutorService service = InnerLogicManager.getInstance().getScheduler();
        service.schedule(SecondsTaskRunnable.wrap(task), seconds, TimeUnit.SECONDS);
    }

    /**
     * 定时任务
     */
    public static void scheduleMillis(long millis, Task task) {
        ScheduledExecutorService service = InnerLogicManager.getInstance().getScheduler();
        service.schedule(MillisTaskRunnable.wrap(task), millis, TimeUnit.MILLISECONDS);
    }
}
