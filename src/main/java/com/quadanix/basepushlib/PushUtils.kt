package com.quadanix.basepushlib

import android.app.ActivityManager
import android.content.Context

object PushUtils {

    /**
     * How far the app is up when a push is opened: 0 when no screen of it is open besides the
     * one handling the push, 1 when it runs in the background, 2 when it is in the foreground.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getAppState(context: Context, packageName: String): Int {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks = manager.getRunningTasks(100) ?: return 0
        val activities = tasks.filter { it.baseActivity?.packageName == packageName }.sumOf { it.numActivities }
        if (activities <= 1) {
            return 0
        }
        return if (tasks.firstOrNull()?.topActivity?.packageName == packageName) 2 else 1
    }
}
