package org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.file

import android.content.Context
import java.io.File

/**
 * 驰声引擎文件：授权文件从 assets 取出到应用目录。
 */
object AIEngineHelper {

    fun getFilesDir(context: Context): File {
        return context.getExternalFilesDir(null) ?: context.filesDir
    }

    /**
     * Copies the asset [name] into the files dir once (again when [overwrite]) and returns its
     * path; null when the asset can't be read.
     */
    fun getProvisionPath(context: Context, name: String, overwrite: Boolean): String? {
        val target = File(getFilesDir(context), name)
        if (target.exists() && !overwrite) return target.absolutePath
        return try {
            context.assets.open(name).use { input -> target.outputStream().use { input.copyTo(it) } }
            target.absolutePath
        } catch (e: Exception) {
            target.delete()
            null
        }
    }
}
