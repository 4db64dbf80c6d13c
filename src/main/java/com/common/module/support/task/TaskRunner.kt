package com.common.module.support.task

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.common.module.secureprefs.startup.task.StartupTask

/**
 * Runs a screen's start-up tasks in the order added, as the builder says. Tasks posted for later
 * are dropped when their activity is finishing or gone by then.
 */
class TaskRunner private constructor(private val activity: Activity) {

    private val tasks = ArrayList<StartupTask>()

    fun addTask(task: StartupTask): TaskRunner {
        tasks.add(task)
        return this
    }

    fun execute(builder: TaskBuilder) {
        val pending = ArrayList(tasks)
        tasks.clear()
        if (!builder.isAsync) {
            pending.forEach { it.run() }
            return
        }
        Handler(Looper.getMainLooper()).post {
            if (!activity.isFinishing && !activity.isDestroyed) {
                pending.forEach { it.run() }
            }
        }
    }

    companion object {
        @JvmStatic
        fun from(activity: Activity) = TaskRunner(activity)
    }
}
