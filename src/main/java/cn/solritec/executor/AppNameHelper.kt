/*
 * Looks up the app's label resource id through the package manager and returns that string from
 * the app's resources.
 */
package cn.solritec.executor

import android.content.Context

internal object AppNameHelper {
    fun getAppName(context: Context) : String {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val labelRes = packageInfo.applicationInfo.labelRes
        return context.resources.getString(labelRes)
    }
}
