package com.common.module.secureprefs.startup

import android.app.Application
import com.common.module.secureprefs.startup.task.InitTask

/**
 * Runs start-up tasks in the order added, when the config is set: at once on the calling thread,
 * or, delayed, on a thread of their own.
 */
class StartupManager private constructor(private val application: Application) {

    private val tasks = ArrayList<InitTask>()

    fun addTask(task: InitTask): StartupManager {
        tasks.add(task)
        return this
    }

    fun setConfig(config: TaskConfig) {
        val pending = ArrayList(tasks)
        tasks.clear()
        if (!config.isDelayed) {
            pending.forEach { it.run() }
            return
        }
        // Off the main thread: LoadingActivity blocks it in BaseApplication.waitForRouterInit
        // until the delayed router task has run.
        Thread { pending.forEach { it.run() } }.start()
    }

    companion object {
        @JvmStatic
        fun of(application: Application) = StartupManager(application)
    }
}
