/*
 * Adapts a Task to Runnable for TaskScheduler.scheduleSeconds; run simply calls execute on the
 * wrapped task.
 */
package com.ixravel.commons;

/**
 * 定时任务的包装类
 */

final class SecondsTaskRunnable implements Runnable {
    private final Task task;

    private SecondsTaskRunnable(Task task) {
        this.task = task;
    }

    static Runnable wrap(Task task) {
        return new SecondsTaskRunnable(task);
    }

    @Override
    public void run() {
        task.execute();
    }
}
