package com.common.module.support.task

/**
 * How TaskRunner runs its tasks: sync runs them at once on the calling thread, async posts them
 * to the main thread's queue so they run after the work in hand (a screen's onCreate, say).
 */
class TaskBuilder {

    var isAsync = false
        private set

    fun sync(): TaskBuilder {
        isAsync = false
        return this
    }

    fun async(): TaskBuilder {
        isAsync = true
        return this
    }

    fun build(): TaskBuilder = this
}
