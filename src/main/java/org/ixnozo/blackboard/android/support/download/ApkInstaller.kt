/*
 * Hands a downloaded APK to the system package installer. InstallCallback receives download
 * results: on success it passes an existing file whose path ends in "apk" to installApk with the
 * context from Starter, and errors are only logged.
 */
package org.ixnozo.blackboard.android.support.download

import android.content.Context
import android.content.Intent
import android.os.Build
import com.ixravel.commons.Logger2
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.coremedia.core.Starter
import java.io.File

class ApkInstaller {

    companion object {

        /**
         * Returns false and starts nothing for a missing, non-regular or empty file; otherwise
         * starts the install activity and returns true.
         */
        private fun installApk(context: Context, apkPath: String): Boolean {
            var result = false
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val f = File(apkPath)
            if (f.length() <= 0 || !f.exists() ||
                    !f.isFile) {
                return false
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // This assignment replaces FLAG_ACTIVITY_NEW_TASK set above; addFlags below adds
                // it back so the activity can be started from a non-activity context.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            intent.setDataAndType(AndroidUtilities.getCompatUri(context, File(apkPath)), "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            result = true

            return result
        }


        class InstallCallback : DownloadApkService.Companion.Listener {
            override fun onError(e: Exception) {
                Logger2.logStackTrace(e)
            }

            override fun onSuccess(cachedFile: File) {
                if (cachedFile.exists() && cachedFile.absolutePath.endsWith("apk")) {
                    val context = Starter.getContext()
                    installApk(context, cachedFile.absolutePath)
                }
            }
        }
    }
}
