package com.common.module.support.init

import android.app.Application
import com.common.module.secureprefs.startup.task.InitTask
import com.ixravel.core.observable.Action

/**
 * Runs the application's init tasks when the application is created: in the order added, on the
 * calling thread, so everything they set up exists before the first screen.
 */
class AppInitializer private constructor(private val application: Application) {

    private val tasks = ArrayList<InitTask>()

    fun addTask(task: InitTask): AppInitializer {
        tasks.add(task)
        return this
    }

    /**
     * Runs the tasks; the returned action, run when the application terminates, lets go of them.
     */
    fun start(config: InitConfig): Action {
        ArrayList(tasks).forEach { it.run() }
        return Action { tasks.clear() }
    }

    companion object {
        @JvmStatic
        fun with(application: Application) = AppInitializer(application)
    }
}
