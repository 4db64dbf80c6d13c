package com.common.module.startup.task.core

import com.common.module.secureprefs.startup.task.StartupTask

/**
 * A start-up task written as initialize(); running it initializes.
 */
interface Runnable : StartupTask {

    fun initialize()

    override fun run() {
        initialize()
    }
}
