package com.common.module.facade.base.ui

import android.app.Activity

/**
 * The app's open activities in start order (BaseActivity registers itself), and the one in the
 * foreground.
 */
class ActivityStack private constructor() {

    private val activities = ArrayList<Activity>()

    /** The resumed activity; null while none is in the foreground. */
    var currentActivity: Activity? = null

    /** The most recently started activity still open. */
    val topActivity: Activity?
        @Synchronized get() = activities.lastOrNull()

    @Synchronized
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    @Synchronized
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
        if (currentActivity === activity) {
            currentActivity = null
        }
    }

    /** The newest open instance of the class, or null. */
    @Synchronized
    fun <T : Activity> findActivity(cls: Class<T>): T? {
        val found = activities.lastOrNull { it.javaClass == cls && !it.isFinishing } ?: return null
        return cls.cast(found)
    }

    fun hasActivity(cls: Class<out Activity>): Boolean = findActivity(cls) != null

    fun isActivityAlive(cls: Class<out Activity>): Boolean = hasActivity(cls)

    fun isCurrentActivity(cls: Class<out Activity>): Boolean = currentActivity?.javaClass == cls

    /** Finishes every open instance of the class. */
    @Synchronized
    fun finishActivity(cls: Class<out Activity>) {
        activities.filter { it.javaClass == cls }.forEach { it.finish() }
    }

    /**
     * Finishes the activities above the newest instance of the class, and that instance too when
     * [inclusive]; nothing when no instance is open.
     */
    @Synchronized
    fun finishActivityUntil(cls: Class<out Activity>, inclusive: Boolean) {
        val index = activities.indexOfLast { it.javaClass == cls }
        if (index < 0) {
            return
        }
        val from = if (inclusive) index else index + 1
        activities.subList(from, activities.size).toList().forEach { it.finish() }
    }

    /** Finishes every registered activity. */
    @Synchronized
    fun finishAllRegistered() {
        activities.toList().forEach { it.finish() }
    }

    fun finishAllActivities() = finishAllRegistered()

    /** Rebuilds every registered activity, so they take up a changed configuration (font size). */
    @Synchronized
    fun recreateAll() {
        activities.toList().forEach { it.recreate() }
    }

    companion object {
        private val INSTANCE = ActivityStack()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
