/*
 * Shares one file with other apps through an ACTION_SEND intent. shareFile builds a content or
 * file URI depending on the platform version, and asks getMimeType for the type. It starts the
 * activity only when some installed app can receive the intent.
 */
package org.ixnozo.blackboard.android.utils

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.common.module.facade.base.ui.BaseActivity
import org.ixnozo.blackboard.android.BuildConfig
import java.io.File

/**
 * @describe 文件分享工具
 */
object FileShareUtils {

    /**
     * 单文件分享：WeChat,QQ等所有支持发送文件的应用都可以分享文件
     */
    @JvmStatic
    fun shareFile(activity: BaseActivity, file: File) {
        val intent = Intent(Intent.ACTION_SEND)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val authority = "${BuildConfig.APPLICATION_ID}.provider"
            FileProvider.getUriForFile(activity, authority, file)
        } else {
            Uri.fromFile(file)
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = getMimeType(file.absolutePath)
        // Adding NEW_TASK keeps the read-grant flag added above.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // When no app handles the intent, the method returns without any feedback.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    private fun getMimeType(filePath: String?): String {
        var mime = "*/*"
        if (filePath != null) {
            // A non-media file makes setDataSource throw. A missing MIME tag makes the !! throw a
            // NullPointerException. Both are RuntimeExceptions, so both are caught below.
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(filePath)
                mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)!!
            } catch (e: RuntimeException) {
                // 无法识别的文件使用通配类型
                return "*/*"
            } finally {
                retriever.release()
            }
        }
        return mime
    }
}
