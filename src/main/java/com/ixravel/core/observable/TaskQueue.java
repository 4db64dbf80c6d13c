/*
 * Holds tasks that run when the owner completes the queue, plus one replaceable cancellation task
 * that runs after them. The add-style methods append a task, and the set-style methods replace the
 * cancellation. isCompleted, isCancelled and isDisposed all read the same flag.
 */
package com.ixravel.core.observable;

import com.ixravel.commons.Task;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务队列类
 *
 */
public class TaskQueue implements CancellationToken {

    /**
     * Copy-on-write, so a task added while complete() iterates is kept but does not run in that
     * pass.
     */
    private final CopyOnWriteArrayList<Task> tasks = new CopyOnWriteArrayList<>();

    private boolean completed;

    /**
     * The one cancellation that the set forms replace; it runs after the queued tasks.
     */
    private volatile Task cancellation;

    public boolean isCompleted() {
        return completed;
    }

    public void add(Task disposable) {
        tasks.add(disposable);
    }

    void complete() {
        completed = true;
        // Tasks run in the order they were added and stay queued, so a second call to complete()
        // runs them again.
        for (Task task : tasks) {
            task.execute();
        }
        // Read once into a local so that a concurrent replacement cannot make it null between the
        // check and the call.
        final Task last = cancellation;
        if (last != null) {
            last.execute();
        }
    }

    @Override
    public boolean isCancelled() {
        return completed;
    }

    public boolean isDisposed() {
        return completed;
    }

    @Override
    public void addCancelAction(Task task) {
        add(task);
    }

    public void addCancelTask(Task task) {
        add(task);
    }

    public void addCanceller(Task task) {
        add(task);
    }

    public void onDispose(Task task) {
        add(task);
    }

    /**
     * Replaces the cancellation set before, e.g. a finished upload's by the request that followed.
     */
    public void setCancellable(Task task) {
        cancellation = task;
    }

    public void setCancellation(Task task) {
        cancellation = task;
    }

    public void setOnCancel(Task task) {
        cancellation = task;
    }
}
