/*
 * Detects WebP files from their header and re-encodes them as JPEG files. Images wider than the
 * app's screen width are downsampled before decoding through WebPFactory.
 */
package org.ixnozo.blackboard.android.utils

import android.backport.webp.WebPFactory
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import java.io.FileOutputStream

object WebpImageUtils {
    @JvmStatic
    fun isWebpFile(pathname: String?): Boolean {
        return if (StringUtils.isEmpty(pathname)) {
            false
        } else {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true

            // With inJustDecodeBounds set, only the header is read. An unreadable file leaves
            // outMimeType null, so the check returns false.
            BitmapFactory.decodeFile(pathname, options)


            options.outMimeType == "image/webp"
        }
    }

    @JvmStatic
    fun convertWebpToJpeg(pathname: String?, targetPathname: String?): Boolean {
        if (!StringUtils.isEmpty(pathname) && !StringUtils.isEmpty(targetPathname)) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true

            BitmapFactory.decodeFile(pathname, options)


            val screenWidth = ContentUtils.getScreenWidthOfApp()
            // 未超过屏幕宽度时不传解码参数
            var decodeOptions: BitmapFactory.Options? = options
            if (options.outWidth > screenWidth) {
                // Integer division gives the sample factor; for example, a 2500 px wide image on a
                // 1080 px screen gives 2.
                options.inSampleSize = options.outWidth / screenWidth
                BitmapFactory.decodeFile(pathname, options)
                options.inJustDecodeBounds = false
            } else {
                decodeOptions = null
            }
            try {
                // The bitmap is written at JPEG quality 70, and the result is compress's return
                // value. It is false when decoding yields no bitmap, and any exception is logged
                // and also ends in false.
                val bitmap = WebPFactory.nativeDecodeFile(pathname!!, decodeOptions)
                val written = bitmap?.let { image ->
                    FileOutputStream(targetPathname).use { output ->
                        image.compress(Bitmap.CompressFormat.JPEG, 70, output)
                    }
                } ?: false


                bitmap?.recycle()
                return written
            } catch (e: Exception) {
                Logger2.logDebug("转换图片出错")
            }

        }
        return false
    }
}
