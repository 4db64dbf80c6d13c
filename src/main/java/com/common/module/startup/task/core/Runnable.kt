package com.common.module.startup.task.core

/**
 * A start-up step that the task runner runs once the main screen exists.
 */
interface Runnable {

    fun initialize()
}
