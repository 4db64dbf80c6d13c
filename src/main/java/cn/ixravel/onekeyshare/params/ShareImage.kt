/*
 * Holds one image given as a file path, Bitmap, URL, resource id or Base64 string, and resolves it
 * on request through callbacks. getLocalPath yields a file path, getBitmap a Bitmap, and
 * getImageByteData scales and JPEG-compresses that Bitmap under a size limit. Each resolver tries
 * the sources that are set in a fixed priority and uses the first one present; when none is set it
 * only logs, so the callback is never called. imageType classifies the source with its own order,
 * which can differ from the resolvers'.
 */
package cn.ixravel.onekeyshare.params

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import cn.ixravel.onekeyshare.Logger2
import cn.ixravel.onekeyshare.transform.Base64Codec
import cn.ixravel.onekeyshare.transform.FilePathTransformer
import cn.ixravel.onekeyshare.transform.ImageTransformer
import cn.ixravel.onekeyshare.transform.ResourceTransformer
import java.io.ByteArrayOutputStream
import kotlin.math.sqrt

/**
 * 描述：分享的图片
 */
class ShareImage(
    private val localPath: String? = null,
    private val bitmap: Bitmap? = null,
    val url: String? = null,
    private val resId: Int = -1,
    private val base64: String? = null
) {

    /**
     * 如果为文件路径，判断是否为安全路径，若不是，将其转换为安全路径。
     * 通过callback返回一个安全的文件路径
     */
    fun getLocalPath(activity: Activity, callback: (String) -> Unit) {
        // An empty string counts as no path, so the image is produced from the other sources.
        if (TextUtils.isEmpty(localPath)) { //如果没有文件路径，尝试转换获取
            transformToLocalPath(activity, callback)
        } else {
            localPath!!.run {
                // Paths under /data/ are copied to cache first; other paths are passed on
                // unchanged.
                if (startsWith("/data/")) { //非安全文件路径
                    ImageTransformer.copyImageToCache(activity, this) {
                        // If the copy yields an empty path, the original path is used instead.
                        callback(if (TextUtils.isEmpty(it)) this else it)
                    }
                } else { //安全文件路径
                    callback(this)
                }
            }
        }
    }

    /**
     * 获取图片的字节数组
     */
    fun getImageByteData(activity: Activity, maxSize: Int, callback: (ByteArray) -> Unit) = getBitmap(activity) { bitmap ->
        //size表示像素值（长*宽）
        var scale = sqrt(maxSize.toFloat() / (bitmap.width * bitmap.height))
        // maxSize is compared both with the pixel count and with the JPEG byte length. Example:
        // maxSize 32768 on a 400x400 bitmap gives scale about 0.4525, so each side becomes 181 px.
        if (scale > 1) { //防止scale大于1，放大图片而增大文件大小
            scale = 1f
        }
        // toInt truncates, so with scale 1 the bitmap keeps its size and smaller scales round
        // down.
        val newWidth = (bitmap.width * scale).toInt() //长(px)
        val newHeight = (bitmap.height * scale).toInt() //高(px)
        val newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
        ByteArrayOutputStream().use {
            //长宽比较大时，0-100质量依然不能满足要求，需要进行像素的压缩
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)//参数100表示不压缩
            if (it.toByteArray().size > maxSize) {
                // Integer quality estimate: maxSize 32768 and a 65536-byte first pass give 50; a
                // first pass over 100 times maxSize gives 0.
                val compressQuality = maxSize * 100 / it.toByteArray().size //简单计算压缩率
                // Clears the first pass, otherwise the second compress would append to it.
                it.reset()
                newBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, it)
            }
            // Only one retry is made, so the bytes passed on may still exceed maxSize.
            it.toByteArray().let(callback)
        }
    }

    /**
     * 获取图片的Bitmap对象
     */
    fun getBitmap(activity: Activity, callback: (Bitmap) -> Unit) =
        bitmap.let {
            if (it == null) loadBitmap(activity, callback) else callback(it)
        }

    /**
     * 尝试生成本地文件路径
     */
    private fun transformToLocalPath(activity: Activity, callback: (String) -> Unit) {
        //判断是否具备转换条件
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(base64) && bitmap == null && resId == -1) {
            // With no source to convert, the callback is not called.
            Logger2.log("transform image data is null:imageUrl = $url,imageBitmap=$bitmap,imageBase64=$base64,imageResId=$resId")
            return
        }
        //根据以下优先级依次进行解码：res -> base64 -> bitmap -> url
        if (resId != -1) {
            callback(ResourceTransformer.saveResourceImage(activity, resId))
            return
        }
        if (!TextUtils.isEmpty(base64)) {
            ImageTransformer.saveBitmapToCache(activity, Base64Codec.decodeBase64(base64!!)) { callback(it) }
            return
        }
        if (bitmap != null) {
            ImageTransformer.saveBitmapToCache(activity, bitmap) { callback(it) }
            return
        }
        if (!TextUtils.isEmpty(url)) {
            ImageTransformer.loadImageFromUrl(activity, url!!) { callback(it) }
        }
    }

    private fun loadBitmap(activity: Activity, callback: (Bitmap) -> Unit) {
        if (bitmap != null) {
            callback(bitmap)
            return
        }
        //判断是否具备转换条件
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(localPath) && TextUtils.isEmpty(base64) && resId == -1) {
            // Nothing to load from: logs and returns without calling the callback.
            Logger2.log("transform image data is null:imageUrl = $url,imageLocalPath=$localPath,imageBase64=$base64,imageResId=$resId")
            return
        }
        //根据以下优先级依次进行解码：res -> base64 -> localPath -> url
        if (resId != -1) {
            callback(ResourceTransformer.loadResourceBitmap(activity, resId))
            return
        }
        if (!TextUtils.isEmpty(base64)) {
            callback(Base64Codec.decodeBase64(base64!!))
            return
        }
        if (!TextUtils.isEmpty(localPath)) {
            FilePathTransformer.loadBitmap(activity, localPath!!) { callback(it) }
            return
        }
        if (!TextUtils.isEmpty(url)) {
            // A URL goes through the same loader as a file path.
            FilePathTransformer.loadBitmap(activity, url!!) { callback(it) }
        }
    }

    /**
     * Checks url first, so an image with both url and resId is NET, while getLocalPath would use
     * resId. localPath counts even when empty; a recycled Bitmap gives UNKNOW.
     */
    val imageType: ImageType
        get() = when {
            !TextUtils.isEmpty(url) -> ImageType.NET
            localPath != null -> ImageType.LOCAL
            resId != -1 -> ImageType.RES
            bitmap != null && !bitmap.isRecycled -> ImageType.BITMAP
            else -> ImageType.UNKNOW
        }

    enum class ImageType { UNKNOW, LOCAL, NET, BITMAP, RES }
}
