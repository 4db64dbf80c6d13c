/*
 * Adapts a Task to Runnable for TaskScheduler.scheduleMillis; run simply calls execute on the
 * wrapped task.
 */
package com.ixravel.commons;

/**
 * 定时任务的包装类
 */

final class MillisTaskRunnable implements Runnable {
    private final Task task;

    private MillisTaskRunnable(Task task) {
        this.task = task;
    }

    static Runnable wrap(Task task) {
        return new MillisTaskRunnable(task);
    }

    @Override
    public void run() {
        task.execute();
    }
}
