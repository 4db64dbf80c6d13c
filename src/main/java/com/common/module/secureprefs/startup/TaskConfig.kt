package com.common.module.secureprefs.startup

/**
 * When StartupManager runs its tasks: at once, or delayed on a thread of their own.
 */
class TaskConfig {

    var isDelayed = false
        private set

    fun build(): TaskConfig {
        isDelayed = false
        return this
    }

    fun buildDelayed(): TaskConfig {
        isDelayed = true
        return this
    }
}
