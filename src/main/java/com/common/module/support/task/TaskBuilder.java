package com.common.module.support.task;

/**
 * How TaskRunner runs its tasks: sync runs them at once on the calling thread, async posts them
 * to the main thread's queue so they run after the work in hand (a screen's onCreate, say).
 */
public class TaskBuilder {

    boolean async;

    public TaskBuilder sync() {
        async = false;
        return this;
    }

    public TaskBuilder async() {
        async = true;
        return this;
    }

    public TaskBuilder build() {
        return this;
    }
}
