package cn.ixravel.onekeyshare

import android.app.Activity
import cn.ixravel.onekeyshare.callback.ShareCallback
import cn.ixravel.onekeyshare.params.ShareFile
import cn.ixravel.onekeyshare.params.ShareFileParams
import cn.ixravel.onekeyshare.params.ShareImage
import cn.ixravel.onekeyshare.params.ShareParams
import cn.ixravel.onekeyshare.params.ShareWebPage
import cn.solritec.executor.ExecutorRegistry

/**
 * Entry of the share module: hands a link, text, image or file to the executor of the chosen
 * platform. Without an activity nothing is shared; without a callback the outcome is ignored.
 */
object ShareLauncher {

    private val ignored = object : ShareCallback {
        override fun onSuccess(platform: SharePlatform) {}

        override fun onCancel(platform: SharePlatform) {}

        override fun onError(platform: SharePlatform) {}
    }

    /** Shares an image (with no text). */
    fun shareContent(context: Activity?, platform: SharePlatform, image: ShareImage, callback: ShareCallback? = null) {
        context ?: return
        ExecutorRegistry.getExecutor(platform).share(context, ShareParams(image = image), callback ?: ignored)
    }

    fun shareContent(context: Activity?, platform: SharePlatform, url: String?, title: String?,
                     image: ShareImage?, content: String?, callback: ShareCallback?) {
        context ?: return
        ExecutorRegistry.getExecutor(platform).share(context, ShareParams(title, content, url, image), callback ?: ignored)
    }

    fun shareContent(context: Activity?, platform: SharePlatform, url: String?, title: String?, content: String?, image: ShareImage?) {
        shareContent(context, platform, url, title, image, content, null)
    }

    /** Shares title and content, with an image when given. */
    fun shareText(context: Activity?, platform: SharePlatform, title: String?, content: String?, image: ShareImage?) {
        shareContent(context, platform, null, title, image, content, null)
    }

    /** Shares a web page; imageAlt, when given, is the large picture of the card. */
    @JvmOverloads
    fun shareLink(context: Activity?, platform: SharePlatform, url: String, title: String?, content: String?,
                  image: ShareImage?, imageAlt: ShareImage? = null, callback: ShareCallback? = null) {
        context ?: return
        ExecutorRegistry.getExecutor(platform)
            .shareWebPage(context, ShareWebPage(title, content, url, image, imageAlt), callback ?: ignored)
    }

    fun shareTextWithImage(context: Activity?, platform: SharePlatform, url: String, title: String?, content: String?, image: ShareImage?) {
        shareLink(context, platform, url, title, content, image)
    }

    @JvmOverloads
    fun shareFile(context: Activity?, platform: SharePlatform, title: String?, file: ShareFile, callback: ShareCallback? = null) {
        context ?: return
        ExecutorRegistry.getExecutor(platform).shareFile(context, ShareFileParams(title, file), callback ?: ignored)
    }
}
