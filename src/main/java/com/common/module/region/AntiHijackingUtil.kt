/*
 * Checks what is on screen: whether the top package is this app or a system package, whether a
 * home launcher is on top, and whether the keyguard is locked. On Lollipop and later, the top name
 * comes from getForegroundProcessName, which reads RunningAppProcessInfo's processState field by
 * reflection. Earlier versions take the top activity of the first running task. System package
 * names are cached in systemPackages, loaded on first need and replaceable through
 * refreshSystemPackages. Callers share one instance obtained from getInstance.
 */
package com.common.module.region

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import java.lang.reflect.Field

class AntiHijackingUtil private constructor() {
    /**
     * An empty list means not yet loaded, so a device reporting no system apps reloads on every
     * check.
     */
    private var systemPackages: MutableList<String> = ArrayList()

    fun isTopAppTrusted(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val topPackageName: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getForegroundProcessName(context)
        } else {
            val taskInfo = am.getRunningTasks(1)
            val componentName = taskInfo[0].topActivity
            componentName.packageName
        }
        // Null when the reflection lookup fails or no process matches, which yields false.
        if (topPackageName != null) {
            if (topPackageName == context.packageName) return true
            if (systemPackages.isEmpty()) refreshSystemPackages(context)
            for (packageName in systemPackages) {
                if (packageName == topPackageName) return true
            }
        }
        return false
    }

    /**
     * The whole list reference is swapped rather than mutated, so a loop in isTopAppTrusted that
     * is already iterating keeps reading the old list.
     */
    @Synchronized
    fun refreshSystemPackages(context: Context) {
        systemPackages = loadSystemPackages(context)
    }

    private fun loadSystemPackages(context: Context): MutableList<String> {
        val packageManager = context.packageManager
        // GET_UNINSTALLED_PACKAGES also returns apps that were uninstalled with their data kept.
        val packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)
        val applications: MutableList<String> = ArrayList()
        for (info in packages) {
            // FLAG_SYSTEM marks apps installed on the system image, including updated ones.
            if (info.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                applications.add(info.packageName)
            }
        }
        return applications
    }

    private fun getForegroundProcessName(context: Context): String? {
        var processField: Field? = null

        try {
            // If the field cannot be found, the method returns null before scanning any processes.
            processField = ActivityManager.RunningAppProcessInfo::class.java.getDeclaredField("processState")
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = manager.runningAppProcesses
        // Covers both a null and an empty process list.
        if (processes.isNullOrEmpty()) return null
        var currentInfo: ActivityManager.RunningAppProcessInfo? = null

        for (process in processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                var state: Int? = null
                try {
                    // A failed read leaves state null, so this process is skipped.
                    state = processField?.getInt(process)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                // The first foreground-importance process whose state equals 2 wins and stops the
                // scan.
                if (state != null && state == 2) {
                    currentInfo = process
                    break
                }
            }
        }
        return currentInfo?.processName
    }

    fun isHomeScreenOnTop(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Unlike the system package list, the launcher list is queried again on every call.
        val packages = loadLauncherPackages(context)
        val topPackageName: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getForegroundProcessName(context)
        } else {
            val tasks = manager.getRunningTasks(1)
            val cn = tasks[0].topActivity
            cn.packageName
        }

        return topPackageName != null && packages.contains(topPackageName)
    }

    private fun loadLauncherPackages(context: Context): MutableList<String> {
        val packages: MutableList<String> = ArrayList()
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // MATCH_DEFAULT_ONLY keeps only home activities that also accept CATEGORY_DEFAULT.
        val resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

        for (info in resolveInfos) {
            packages.add(info.activityInfo.packageName)
        }

        return packages
    }

    /** 判断设备是否上锁  */
    fun isScreenLocked(context: Context): Boolean {
        val manager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return manager.isKeyguardLocked

    }

    companion object {
        private var instance: AntiHijackingUtil? = null

        fun getInstance(): AntiHijackingUtil {
            // The instance is created lazily on first call, with no locking.
            if (instance == null) instance = AntiHijackingUtil()
            return instance as AntiHijackingUtil
        }
    }
}
