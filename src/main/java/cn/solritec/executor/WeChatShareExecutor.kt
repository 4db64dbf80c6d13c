/*
 * Builds WeChat SDK share requests for images, web pages and files, and sends them through one
 * IWXAPI. The target scene is fixed at construction and copied into every request. Image bytes and
 * bitmaps arrive through ShareImage callbacks, so each request is sent from inside those
 * callbacks. Every send goes through getApi, which sets context before the lazy wxApi is first
 * read, because creating the API needs that context.
 */
package cn.solritec.executor

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import cn.ixravel.onekeyshare.Logger2
import cn.ixravel.onekeyshare.ShareConfig
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.callback.ShareCallback
import cn.ixravel.onekeyshare.params.ShareFileParams
import cn.ixravel.onekeyshare.params.ShareImage
import cn.ixravel.onekeyshare.params.ShareParams
import cn.ixravel.onekeyshare.params.ShareWebPage
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

class WeChatShareExecutor() : ShareExecutor {

    private var context: Context? = null
    /**
     * Only the platform constructor assigns this. The no-arg constructor leaves it at 0.
     */
    var scene: Int = 0
        private set
    var callback: ShareCallback? = null

    constructor(platform: SharePlatform) : this() {
        scene = if (platform == SharePlatform.WECHAT_MOMENTS) {
            SendMessageToWX.Req.WXSceneTimeline
        } else {
            SendMessageToWX.Req.WXSceneSession
        }
    }

    /**
     * Created and registered once, on first access. It reads context, so it must only be reached
     * through getApi.
     */
    private val wxApi by lazy {
        val mApi = WXAPIFactory.createWXAPI(context, ShareConfig.wxConfig.appId, false)
        mApi.registerApp(ShareConfig.wxConfig.appId)
        mApi
    }

    /**
     * Only a LOCAL image takes the byte-data path. A remote or null image goes to
     * shareRemoteImage, and there a null image makes the safe call skip, so nothing is sent.
     */
    override fun share(activity: Activity, params: ShareParams, callback: ShareCallback) {
        this.callback = callback
        val shareImage = params.image
        if (shareImage?.imageType == ShareImage.ImageType.LOCAL) {
            shareLocalImage(activity, params)
        } else {
            shareRemoteImage(activity, params)
        }
    }

    private fun shareRemoteImage(activity: Activity, params: ShareParams) {
        params.image?.getBitmap(activity) { bitmap ->
            val msg = WXMediaMessage()
            // The full bitmap becomes the image. A scaled copy of it, encoded and then recycled,
            // becomes the thumbnail.
            msg.mediaObject = WXImageObject(bitmap)

            val thumbBmd=Bitmap.createScaledBitmap(bitmap, ShareConfig.wxConfig.thumbWidth,
                    ShareConfig.wxConfig.thumbHeight, true)

            msg.thumbData = encode(thumbBmd, true)

            val req = SendMessageToWX.Req()
            with(req) {
                message = msg
                // The qualifier is needed because a bare scene inside with(req) would refer to
                // req.scene.
                scene = this@WeChatShareExecutor.scene
                transaction = buildTransaction("share_image")
            }

            getApi(activity).sendReq(req)
        }
    }

    private fun shareLocalImage(activity: Activity, params: ShareParams) {
        // The image bytes are capped at the configured imageSize. The thumbnail comes only from
        // imageAlt.
        params.image?.getImageByteData(activity, ShareConfig.wxConfig.imageSize) { imageLocalData ->
            val imgObj = WXImageObject()
            imgObj.imageData = imageLocalData

            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            val req = SendMessageToWX.Req()
            with(req) {
                message = msg
                scene = this@WeChatShareExecutor.scene
                transaction = buildTransaction("share_image")
            }

            params.imageAlt?.getBitmap(activity) { bitmap ->
                val thumbBmd=Bitmap.createScaledBitmap(bitmap, ShareConfig.wxConfig.thumbWidth,
                        ShareConfig.wxConfig.thumbHeight, true)

                msg.thumbData = encode(thumbBmd, true)
                getApi(activity).sendReq(req)
            } ?: getApi(activity).sendReq(req)
        }
    }

    override fun shareWebPage(activity: Activity, params: ShareWebPage, callback: ShareCallback) {
        // This only logs in debug mode. It never stops the share.
        checkWebPageParams(params)
        // Thumbnail bytes are requested with a 65536 limit. If params.image is null, the page is
        // sent without a thumbnail.
        fun sendWebPage(thumb: ByteArray?) {
            val pageObj = WXWebpageObject()
            pageObj.webpageUrl = params.shareUrl
            val msg = WXMediaMessage(pageObj)
            msg.title = params.title
            msg.description = params.content
            msg.thumbData = thumb

            val req = SendMessageToWX.Req()
            with(req) {
                transaction = buildTransaction("web_page")
                message = msg
                scene = this@WeChatShareExecutor.scene
            }
            // Set inside the send step, which runs with or without an image.
            this.callback = callback

            params.imageAlt?.let {
                // the alternative image replaces the thumbnail before sending
                it.getImageByteData(activity, 65536) { altThumb ->
                    msg.thumbData = altThumb
                    getApi(activity).sendReq(req)
                }
            } ?: getApi(activity).sendReq(req)

        }
        // The page's own image is fetched first. Its bytes, or null, go to sendWebPage, and
        // imageAlt may then override them.
        params.image?.getImageByteData(activity, 65536) { thumb -> sendWebPage(thumb) } ?: sendWebPage(null)
    }

    override fun shareFile(activity: Activity, params: ShareFileParams, callback: ShareCallback) {
        // Timeline shares of files return at once, with no request sent and the callback not
        // stored.
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            return
        }

        val file = WXFileObject()
        file.filePath = params.shareFile.localPath

        val msg = WXMediaMessage(file)
        msg.title = params.title
        msg.description = params.content

        val req = SendMessageToWX.Req()
        with(req) {
            transaction = buildTransaction("file")
            message = msg
            scene = this@WeChatShareExecutor.scene
        }
        getApi(activity).sendReq(req)
    }

    private fun checkWebPageParams(params: ShareWebPage) {
        // The check is true only when both title and content are empty. One filled field is
        // enough.
        val empty = TextUtils.isEmpty(params.title) && TextUtils.isEmpty(params.content)
        val message = "share webPage data is all null: title=${params.title},text=${params.content}"
        if (ShareConfig.isDebugMode() && empty) {
            Logger2.log(message)
        }
    }

    private fun getApi(activity: Activity): IWXAPI {
        // The application context of the first activity is kept. Later activities never replace
        // it, and the cached wxApi keeps using it.
        if (context == null) {
            context = activity.applicationContext
        }
        return wxApi
    }

    private fun buildTransaction(type: String?): String {
        // For example, "file" at millis 1234 gives "file1234". A null type gives just "1234".
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    companion object {
        // compresses the bitmap to PNG bytes, optionally recycling it afterwards
        private fun encode(bitmap: Bitmap, recycled: Boolean): ByteArray {
            val output = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            if (recycled) {
                bitmap.recycle()
            }
            // The bytes are copied out before close. Closing a ByteArrayOutputStream has no effect
            // on them.
            val bytes = output.toByteArray()
            try {
                output.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bytes
        }
    }
}
