/*
 * Shares to QQ by filling a Bundle of request fields and handing it to QqResultActivity, tagged
 * SharePlatform.QQ, on the main thread. share sends an image-only request when both title and
 * content are empty. Otherwise it wraps the params in a ShareWebPage and passes them to
 * shareWebPage. share and shareWebPage first store the application context, which createBaseBundle
 * needs to add the request type and app name. The callback is stored in a public field just before
 * the result activity starts, while shareFile skips the bundle and uses a plain ACTION_SEND
 * intent.
 */
package cn.solritec.executor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast

import cn.ixravel.onekeyshare.Logger2
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.callback.QqResultActivity
import cn.ixravel.onekeyshare.callback.ShareCallback
import cn.ixravel.onekeyshare.params.ShareContent
import cn.ixravel.onekeyshare.params.ShareFileParams
import cn.ixravel.onekeyshare.params.ShareParams
import cn.ixravel.onekeyshare.params.ShareWebPage

internal class QqExecutor : ShareExecutor {

    /**
     * Bound to the main looper, so launchResult always starts the result activity on the UI
     * thread, whatever thread calls it.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Null until share or shareWebPage runs; while it is null, createBaseBundle returns an empty
     * bundle.
     */
    private var context: Context? = null

    /**
     * Starts every request as req_type 1 with the app name; the image-only path in share then
     * overwrites req_type with 5.
     */
    private fun createBaseBundle(): Bundle {
        val bundle = Bundle()
        context?.let {
            bundle.putInt("req_type", 1)
            bundle.putString("appName", AppNameHelper.getAppName(it))
        }
        return bundle
    }

    /**
     * Assigned inside the posted runnable, so it only holds the new callback once that runnable
     * has run.
     */
    var callback: ShareCallback? = null

    private fun launchResult(activity: Activity, bundle: Bundle, callback: ShareCallback) {
        handler.post {
            this.callback = callback
            QqResultActivity.start(
                SharePlatform.QQ,
                activity, bundle)
        }
    }


    private fun putCommonParams(bundle: Bundle, params: ShareContent): Bundle {
        checkParams(params)
        bundle.putString("title", params.title)
        bundle.putString("summary", params.content)
        bundle.putString("targetUrl", params.shareUrl)
        return bundle
    }

    /**
     * Only logs when title or shareUrl is empty; it never stops the share, so the bundle is still
     * sent with empty fields.
     */
    private fun checkParams(params: ShareContent) {
        if (TextUtils.isEmpty(params.title) || TextUtils.isEmpty(params.shareUrl)) {
            Logger2.log("QQ share common params does not meet the rules(params is not empty)," +
                    "params.title = ${params.title},params.content=${params.content},params.shareUrl=${params.shareUrl}")
        }
    }

    override fun share(activity: Activity, params: ShareParams, callback: ShareCallback) {
        context = activity.applicationContext
        // Example: with empty title and content plus an image, a req_type 5 local-image request is
        // sent. With no image, nothing is launched, and the callback is never handed on.
        if (TextUtils.isEmpty(params.title) && TextUtils.isEmpty(params.content)) {
            if (params.image != null) {
                params.image.getLocalPath(activity) { localUrl ->
                    val bundle = createBaseBundle()
                    bundle.putInt("req_type", 5)
                    bundle.putString("imageLocalUrl", localUrl)
                    launchResult(activity, bundle, callback)
                }
            }
            return
        }

        shareWebPage(activity,
            ShareWebPage(params.title, params.content, params.shareUrl, params.image, params.imageAlt),
            callback)
    }

    override fun shareWebPage(activity: Activity, params: ShareWebPage, callback: ShareCallback) {
        context = activity.applicationContext
        var bundle = createBaseBundle()
        bundle = putCommonParams(bundle, params)
        // A non-empty remote URL is sent as it is; otherwise the image, if any, is first resolved
        // to a local path.
        var imageUrl = params.image?.url
        if (!TextUtils.isEmpty(imageUrl)) {
            //直接分享网络链接
            bundle.putString("imageUrl", imageUrl)
            launchResult(activity, bundle, callback)
        } else {
            // With no image at all, the share is launched without one.
            val image = params.image
            if (image == null) {
                launchResult(activity, bundle, callback)
                return
            }
            image.getLocalPath(activity) { localUrl ->
                bundle.putString("imageUrl", localUrl)
                launchResult(activity, bundle, callback)
            }
        }

    }

    /**
     * Uses neither the bundle path nor the callback; it works only if an installed app handles
     * ACTION_SEND, and otherwise shows a toast.
     */
    override fun shareFile(activity: Activity, params: ShareFileParams, callback: ShareCallback) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(Intent.EXTRA_STREAM, params.shareFile.localPath)
        intent.type = "*/*"
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            Toast.makeText(activity, "分享失败，未安装腾讯QQ", Toast.LENGTH_SHORT).show()
        }

    }


}
