package com.common.module.secureprefs.startup

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.common.module.secureprefs.startup.task.InitTask

/**
 * Runs start-up tasks in the order added, when the config is set: at once on the calling thread,
 * or, delayed, when the main thread first becomes idle.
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
        Handler(Looper.getMainLooper()).post {
            Looper.myQueue().addIdleHandler {
                pending.forEach { it.run() }
                false
            }
        }
    }

    companion object {
        @JvmStatic
        fun of(application: Application) = StartupManager(application)
    }
}
