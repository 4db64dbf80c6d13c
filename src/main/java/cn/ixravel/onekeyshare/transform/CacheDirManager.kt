/*
 * Builds and caches a share cache directory path, and copies files through stream helpers. On
 * first use, ensureCacheDir fills ShareConfig.savePath from external storage when the write
 * permission is granted and media is mounted, and from internal files storage otherwise, then
 * creates the directory. Later calls return the stored path unchanged. copyFile opens the source
 * and hands both streams to copyStream, which closes them.
 */
package cn.ixravel.onekeyshare.transform

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import androidx.core.content.ContextCompat
import cn.ixravel.onekeyshare.ShareConfig
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object CacheDirManager {

    /**
     * Set to true once external storage passes the check; a false result is not kept, so the next
     * call checks again.
     */
    private var storageReady = false

    fun ensureCacheDir(context: Context): String {
        if (TextUtils.isEmpty(ShareConfig.savePath)) {
            val rootDir = if (canUseExternalStorage(context)) getExternalRootDir(context) else context.filesDir.absolutePath
            val packageName = context.packageName
            // Keeps the package name from its first dot on, e.g. "cn.example.app" gives
            // ".example.app" and a path ending in "/.example.app/share/cache/".
            val packagePath = packageName.substring(packageName.indexOf("."))
            ShareConfig.savePath = "$rootDir/$packagePath/share/cache/"
        }
        val file = File(ShareConfig.savePath)
        if (!file.exists()|| !file.isDirectory) {
            file.mkdirs()
        }
        return ShareConfig.savePath
    }

    fun copyFile(fromFile: File, toFile: File): Boolean {
        return copyFile(fromFile.absolutePath, toFile.absolutePath)
    }

    fun copyFile(fromFilePath: String, toFilePath: String): Boolean {
        if (TextUtils.isEmpty(fromFilePath) || TextUtils.isEmpty(toFilePath)) return false
        val file = File(fromFilePath)
        if (!file.exists()) return false

        // Any exception while opening, creating the destination or copying is reported as false.
        return try {
            FileInputStream(fromFilePath).use { input ->
                copyStream(input, FileOutputStream(toFilePath))
            }
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Copies in 60 * 1024 = 61440 byte chunks until read returns -1 at end of stream; src is
     * closed first, and dst is still closed if that close throws.
     */
    fun copyStream(src: FileInputStream, dst: FileOutputStream, bufferSize: Int = 60 * 1024) {
        val buffer = ByteArray(bufferSize)
        try {
            var len = src.read(buffer)
            while (len > 0) {
                dst.write(buffer, 0, len)
                len = src.read(buffer)
            }
        } finally {
            try {
                src.close()
            } finally {
                dst.close()
            }
        }
    }

    private fun canUseExternalStorage(context: Context): Boolean {
        if (!storageReady) {
            storageReady = try {
                val writable = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                val mounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                writable && mounted
            } catch (e: Throwable) {
                false
            }
        }
        return storageReady
    }

    private fun getExternalRootDir(context: Context) : String? {
        return try {
            // On Android 10+ with a target of 29 or more, uses the app-specific external
            // directory, which may be null; other setups use the shared external storage root.
            if (Build.VERSION.SDK_INT >= 29 && context.applicationInfo.targetSdkVersion >= 29) {
                context.getExternalFilesDir(null)?.absolutePath
            } else {
                Environment.getExternalStorageDirectory().absolutePath
            }
        } catch (e: Throwable) {
            null
        }
    }
}
