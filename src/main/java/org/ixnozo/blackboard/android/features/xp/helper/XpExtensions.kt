/*
 * Extension helpers that resolve an xp app's on-disk directories and reach its version info and
 * page observer through an XpPageHost. Directories nest as fileUtils.baseDir/appId/version, so
 * getXpCache builds on getXpDirectory.
 */
package org.ixnozo.blackboard.android.features.xp.helper

import com.ixravel.logic.model.XpVersionInfo
import com.ixravel.logic.statistics.XpPageObserver
import java.io.File
import org.ixnozo.blackboard.android.features.xp.fragment.XpContainerFragment
import org.ixnozo.blackboard.android.features.xp.host.XpPageHost
import org.ixnozo.blackboard.android.utils.FileContextUtils

fun XpPageHost.getXpCache(): File? {
    val xpVersionInfo = getXpVersionInfo()
    val baseDir = xpVersionInfo?.getXpDirectory()
    // Null when the host has no background model or the appId directory is absent; both values are
    // checked so the smart cast on xpVersionInfo holds for the version lookup below.
    if (baseDir != null && xpVersionInfo != null) {
        val xpCacheDir = File(baseDir, xpVersionInfo.version)
        if (xpCacheDir.exists() && xpCacheDir.isDirectory) {
            return xpCacheDir
        }
    }
    return null
}

fun XpPageHost.getXpVersionInfo(): XpVersionInfo? {
    return onBackground()?.run { getVersionInfo() }
}

fun XpVersionInfo.getXpDirectory(): File? {
    val fileUtils = FileContextUtils.getFileUtils()
    val baseDir = File(fileUtils.baseDir, this.appId)
    return if (baseDir.exists() && baseDir.isDirectory) baseDir else null
}

fun XpContainerFragment.getXpBuryManager(): XpPageObserver? {
    val xpHost = activity as? XpPageHost
    return xpHost?.getStatistics()
}
