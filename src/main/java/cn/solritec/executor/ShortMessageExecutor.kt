/*
 * Shares by text message. It resolves the share image to a local file, then sends an ACTION_SEND
 * image intent with the content as the message body and the app name as the subject. share drops
 * imageAlt and passes the rest to shareWebPage, while shareFile only logs. No path here invokes
 * the callback.
 */
package cn.solritec.executor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import cn.ixravel.onekeyshare.Logger2
import cn.ixravel.onekeyshare.callback.ShareCallback
import cn.ixravel.onekeyshare.params.ShareFileParams
import cn.ixravel.onekeyshare.params.ShareParams
import cn.ixravel.onekeyshare.params.ShareWebPage

import java.io.File

internal class ShortMessageExecutor  : ShareExecutor {
    override fun share(activity: Activity, params: ShareParams, callback: ShareCallback) {
          shareWebPage(activity,
              ShareWebPage(params.title, params.content, params.shareUrl, params.image),
              callback)
    }

    override fun shareWebPage(activity: Activity, params: ShareWebPage, callback: ShareCallback) {
           // Nothing is sent when there is no image, and nothing is sent when no installed app
           // resolves the intent.
           params.image?.run {
               getLocalPath(activity) { path ->
                   val intent = Intent(Intent.ACTION_SEND)
                   intent.putExtra("subject", AppNameHelper.getAppName(activity))
                   intent.putExtra("exit_on_sent", true)
                   intent.putExtra("compose_mode", false)
                   // Only content reaches the message; title and shareUrl are not put in the
                   // intent.
                   intent.putExtra("sms_body", params.content)
                   // Goes through buildFileUri, so newer Android versions get a content URI
                   // instead of a file URI.
                   intent.putExtra(Intent.EXTRA_STREAM, buildFileUri(activity, path))
                   intent.type = "image/*"
                   if (intent.resolveActivity(activity.packageManager) != null) {
                       activity.startActivity(intent)
                   }
               }
           }

    }

    override fun shareFile(activity: Activity, params: ShareFileParams, callback: ShareCallback) {
        Logger2.log("short message not file")
    }

    /**
     * Turns a local path into a URI that another app can be given.
     */
    private fun buildFileUri(activity: Activity, path: String) : Uri {
        val file = File(path)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity,
                activity.application.packageName + ".provider",
                file)
        }

        return Uri.fromFile(file)
    }

}
