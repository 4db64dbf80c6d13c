/*
 * Shares to Qzone in the same way as the QQ executor: a Bundle of request fields goes to
 * QqResultActivity, tagged SharePlatform.QQ_ZONE for web pages. share and shareWebPage store the
 * application context first, so createBaseBundle can add req_type and the app name. A web page
 * carries its image only as a one-item string list under imageUrl, and only when the image has a
 * remote url. shareFile sends a plain ACTION_SEND intent and does nothing when no app handles it.
 */
package cn.solritec.executor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.callback.QqResultActivity
import cn.ixravel.onekeyshare.callback.ShareCallback
import cn.ixravel.onekeyshare.params.ShareFileParams
import cn.ixravel.onekeyshare.params.ShareParams
import cn.ixravel.onekeyshare.params.ShareWebPage

internal class QzoneExecutor : ShareExecutor {

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    var callback: ShareCallback? = null

    /**
     * Set to the application context when a share starts, so createBaseBundle can fill in the
     * base fields.
     */
    private var context: Context? = null

    private fun createBaseBundle(): Bundle {
            val bundle = Bundle()
            context?.let {
                bundle.putInt("req_type", 1)
                bundle.putString("appName", AppNameHelper.getAppName(it))
            }
            return bundle
    }


    /**
     * Posts to the main-looper handler, so the callback is stored and the activity started on the
     * UI thread.
     */
    private fun launchResult(activity: Activity, bundle: Bundle, callback: ShareCallback) {
        handler.post {
            this.callback = callback
            QqResultActivity.start(
                SharePlatform.QQ_ZONE,
                activity, bundle)
        }
    }

    override fun share(activity: Activity, params: ShareParams, callback: ShareCallback) {
        context = activity.applicationContext
        // Built before the branch; in the image-only path it is filled in later, inside the
        // image-path callback.
        val bundle = createBaseBundle()
        if (TextUtils.isEmpty(params.title) && TextUtils.isEmpty(params.content)) {
            if (params.image != null) {
                // This path starts the result activity directly from the image-path callback,
                // tagged SharePlatform.QQ, and adds cflag 1 to the req_type 5 request.
                params.image.getLocalPath(activity) { localUrl ->
                    bundle.putInt("req_type", 5)
                    bundle.putString("imageLocalUrl", localUrl)
                    bundle.putInt("cflag", 1)
                    this.callback = callback
                    QqResultActivity.start(
                        SharePlatform.QQ,
                        activity, bundle)
                }
            }
            // With empty title and content and no image, nothing is launched.
            return
        }
        shareWebPage(activity,
            ShareWebPage(params.title, params.content, params.shareUrl, params.image, params.imageAlt),
            callback)
    }

    override fun shareWebPage(activity: Activity, params: ShareWebPage, callback: ShareCallback) {
        context = activity.applicationContext
        val bundle = createBaseBundle()
        bundle.putString("title", params.title)
        bundle.putString("summary", params.content)
        bundle.putString("targetUrl", params.shareUrl)
        // An image without a url is left out; no local-path lookup is done here.
        params.image?.let {
            it.url?.let { url ->
                val imageUrl = arrayListOf<String>()
                imageUrl.add(url)
                bundle.putStringArrayList("imageUrl", imageUrl)
            }
        }
        launchResult(activity, bundle, callback)

    }

    /**
     * The callback is not used, and when no activity resolves the intent the call simply returns.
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
        }
    }
}
