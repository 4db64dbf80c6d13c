package com.ixravel.core.observable;

import com.ixravel.commons.Task;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务队列类
 *
 */
public class TaskQueue {

    private final CopyOnWriteArrayList<Task> tasks = new CopyOnWriteArrayList<>();

    private boolean completed;

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Tasks run in insertion order when complete is called.
     */
    public void add(Task disposable) {
        tasks.add(disposable);
    }

    /**
     * Marks the queue done and runs every task. Calling it again runs them again.
     */
    void complete() {
        completed = true;
        for (Task task : tasks) {
            task.execute();
        }
    }
}
