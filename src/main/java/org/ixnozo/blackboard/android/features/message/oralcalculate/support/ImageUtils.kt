/*
 * Shrinks an image file so its longer side is at most 1280 pixels, turns it upright from its EXIF
 * orientation and writes it as a JPEG. It also has helpers for rotating bitmaps, mapping a touch
 * point to a -1000..1000 focus rectangle, checking external storage, and measuring or capturing
 * what an ImageView shows. compressImage drives the file path: readExifRotation, a bounds-only
 * decode to pick a sample size, a full decode, scaleDown, then either rotateAndSave or
 * saveBitmap2, both naming the file with generateImageName. saveBitmap2 picks its folder from the
 * quality argument. The object keeps no state between calls.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.support

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Environment
import android.os.StatFs
import android.view.View
import android.widget.ImageView
import androidx.exifinterface.media.ExifInterface
import com.ixravel.commons.Logger2
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.FileOpenUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

object ImageUtils {

    /**
     * Returns the path of a new quality-90 JPEG in the download image folder, or an empty string
     * when decoding fails or the saved file does not exist. Example: a 4000x3000 photo gives
     * sample size max(3, 2) = 3; whatever smaller size the decoder returns, scaleDown then brings
     * it to 1280x960.
     */
    @JvmStatic
    fun compressImage(imagePath: String): String {
        // Read from the file before decoding, because the decoded bitmap carries no EXIF header.
        val rotate = readExifRotation(imagePath)

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and decodeFile
        // returns null, so this bitmap value is thrown away.
        var bitmap = BitmapFactory.decodeFile(imagePath, options)

        // 计算原图的宽和高与目标图的宽和高的比例，取较大的那个
        val originWidth = options.outWidth
        val originHeight = options.outHeight
        // Floor division by 1280 gives 0 below 1280 and 1 from 1280 to 2559; BitmapFactory treats
        // a sample size below 1 as 1, so small images decode at full size.
        val widthRatio =
            Math.floor((originWidth * 1.0f / 1280f).toDouble()).toInt()
        val heightRatio = Math.floor(
            (originHeight * 1.0f / 1280f).toDouble()
        ).toInt()
        // 压缩为原来的1/ratio
        options.inSampleSize = Math.max(widthRatio, heightRatio)
        options.inJustDecodeBounds = false  // 重新读入图片，注意此时已经把options.inJustDecodeBounds设回false了
        // Returns null when the file is missing or cannot be decoded, which leads to the
        // empty-string result.
        bitmap = BitmapFactory.decodeFile(imagePath, options)

        if (bitmap != null) {
            bitmap = scaleDown(bitmap)
        }

        return if (bitmap != null) {
            // Only 90, 180 and 270 are positive here; rotateAndSave recycles the scaled bitmap
            // after saving.
            if (rotate > 0) {
                rotateAndSave(bitmap, rotate)
            } else {
                // A failed save deletes the file, so exists() is false and the caller gets an
                // empty string.
                saveBitmap2(bitmap, generateImageName(), 90).let { if (it.exists()) it.path else "" }
            }
        } else {
            ""
        }

    }

    /**
     * Scales by 1/ratio so the longer side becomes 1280 and the aspect ratio is kept. For example,
     * 2560x1920 gives ratio 2.0 and a filtered 1280x960 copy. When both sides are under 1280, the
     * same bitmap is returned. The input is not recycled when a copy is made.
     */
    private fun scaleDown(realImage: Bitmap): Bitmap {
        val ratio = Math.max(
            realImage.width / 1280f,
            realImage.height / 1280f
        )

        return if (ratio >= 1) {
            val matrix = Matrix()
            matrix.setScale(1 / ratio, 1 / ratio)


            val outBitmap = Bitmap.createBitmap(
                realImage,
                0,
                0,
                realImage.width,
                realImage.height,
                matrix,
                true
            )

            return outBitmap
        } else {
            realImage
        }
    }

    /**
     * 将图片以JPEG格式保存到文件
     */
    fun saveBitmap2(bitmap: Bitmap, imageName: String, encodeQuality: Int): File {
        // Quality 90 is the only value that selects the download image folder and triggers the
        // media scan below; any other quality writes to the image cache folder.
        val file = if (encodeQuality == 90) {
            File(BlackboardFileUtils.getInstance().downloadImageDir, imageName)
        } else {
            File(BlackboardFileUtils.getInstance().imageCacheDir, imageName)
        }

        var fos: FileOutputStream? = null
        try {
            // createNewFile returns false when the file already exists; that is only logged, and
            // the stream then overwrites the file.
            val result = file.createNewFile()
            Logger2.logDebug("create result:$result")
            fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, encodeQuality, fos)
            fos.flush()
            fos.close()
        } catch (t: Exception) {
            Logger2.logDebug("save bitmap fail:" + t.message)
            try {
                fos?.close()
            } catch (e: IOException) {
                Logger2.logDebug(e.message)
            }
            file.delete()
        }

        // Runs whether or not the write succeeded.
        if (encodeQuality == 90) {
            FileOpenUtils.scanFile(
                MainApplication.installExceptionHandler(),
                file.absolutePath
            )
        }
        return file
    }

    /**
     * Maps the EXIF Orientation tag to rotation degrees. Normal, missing, mirrored or transposed
     * orientations all give 0, as does an IOException while reading the file.
     */
    private fun readExifRotation(imagePath: String): Int {
        var degrees = 0
        try {
            val exifInterface = ExifInterface(imagePath)
            val orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degrees = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degrees = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degrees = 270
            }
        } catch (e: IOException) {
            Logger2.logDebug(e.message)
        }
        return degrees
    }

    /**
     * Rotates with filtering off, saves at quality 90 under a new name, then recycles the input
     * bitmap, so callers must not use it afterwards. Returns the saved path or an empty string.
     */
    private fun rotateAndSave(bitmap: Bitmap, rotate: Int): String {
        val matrix = Matrix()
        matrix.setRotate(rotate.toFloat())
        val targetBitmap =
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
        val result = saveBitmap2(targetBitmap, generateImageName(), 90).let { if (it.exists()) it.path else "" }
        bitmap.recycle()
        return result
    }

    /**
     * Returns the input unchanged for 0 degrees or a null bitmap. Otherwise it builds a rotated
     * copy and recycles the input when a different bitmap comes back, so callers should keep only
     * the returned bitmap.
     */
    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap?, rotateDegree: Int): Bitmap? {
        var oldBitmap: Bitmap? = bitmap
        if (rotateDegree != 0 && oldBitmap != null) {
            val m = Matrix()
            m.postRotate(rotateDegree.toFloat())
            // setRotate sets the matrix to a rotation about the bitmap center; createBitmap shifts
            // the rotated bounds to start at 0,0 and, for 90 or 270, swaps width and height.
            m.setRotate(
                rotateDegree.toFloat(),
                oldBitmap.width.toFloat() / 2,
                oldBitmap.height.toFloat() / 2
            )
            val rotatedBitmap = Bitmap.createBitmap(
                oldBitmap, 0, 0, oldBitmap.width, oldBitmap.height, m, true
            )
            // createBitmap can hand back the same object, which must not be recycled here.
            if (oldBitmap != rotatedBitmap) {
                oldBitmap.recycle()
                oldBitmap = rotatedBitmap
            }

        }
        return oldBitmap
    }

    /**
     * Converts a touch point into a rectangle whose size is ratio times the preview, in a
     * -1000..1000 space spanning the focus bounds. Example: a preview 1000 wide, ratio 0.1 and
     * focus 0..1000 give areaWidth 100, centerX 500 and radioX 0.5; x = 600 gives l = (600 - 50 -
     * 500) / 0.5 = 100 and r = 100 + 100 / 0.5 = 300.
     */
    @JvmStatic
    fun computeFocusRect(
        previewWidth: Int,
        previewHeight: Int,
        ratio: Float,
        x: Float,
        y: Float,
        focusLeft: Int,
        focusRight: Int,
        focusTop: Int,
        focusBottom: Int
    ): Rect {
        val areaWidth = (previewWidth * ratio).toInt()
        val areaHeight = (previewHeight * ratio).toInt()

        val centerX = (focusLeft + focusRight) / 2
        val centerY = (focusTop + focusBottom) / 2

        // Preview pixels per unit. Equal bounds make this 0; the division then gives infinity or
        // NaN, which toInt turns into Int.MAX_VALUE, Int.MIN_VALUE or 0 before clamping.
        val radioX = (focusRight.toDouble() - focusLeft) / 2000.0
        val radioY = (focusBottom.toDouble() - focusTop) / 2000.0

        // 换算到 -1000..1000 的区域坐标
        val l = clamp(((x - areaWidth / 2 - centerX) / radioX).toInt(), -1000, 1000)
        val t = clamp(((y - areaHeight / 2 - centerY) / radioY).toInt(), -1000, 1000)
        // r and b start from the already clamped l and t, so a touch near the left edge gives l =
        // -1000 and r = -1000 plus the area width in units.
        val r = clamp((l + areaWidth / radioX).toInt(), -1000, 1000)
        val b = clamp((t + areaHeight / radioY).toInt(), -1000, 1000)

        return Rect(l, t, r, b)
    }

    /**
     * Both bounds are inclusive.
     */
    private fun clamp(x: Int, min: Int, max: Int): Int {
        var xx = x
        if (xx > max) {
            xx = max
        } else if (xx < min) {
            xx = min
        }
        return xx
    }

    /**
     * Each call gives a new random name.
     */
    fun generateImageName(): String {
        return UUID.randomUUID().toString() + ".jpg"
    }

    /**
     * True only when the state is mounted and a StatFs can be built on the external storage root.
     * Any exception from that directory lookup or from StatFs makes it false.
     */
    @JvmStatic
    val isExternalStorageReady: Boolean
        get() {
            var result = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            try {
                val externalDir = Environment.getExternalStorageDirectory()
                StatFs(externalDir.path)
            } catch (e: Exception) {
                result = false
            }

            return result
        }

    /**
     * Returns the drawn width and height in pixels: the drawable bounds times the image matrix X
     * and Y scale, ignoring translation and rotation. No drawable gives [0, 0]. Example: 800x600
     * bounds at scale 1.35 give [1080, 810].
     */
    @JvmStatic
    fun getImageSize(imageView: ImageView): IntArray {
        val result: IntArray

        if (imageView.drawable == null) {
            return intArrayOf(0, 0)
        }

        // Get image matrix values and place them in an array
        val drawable = imageView.drawable
        val bounds = drawable.bounds
        val height = bounds.height()
        val width = bounds.width()

        // getValues fills nine entries, so any array of at least that length works.
        val f = FloatArray(10)
        val matrix = imageView.imageMatrix
        matrix.getValues(f)

        // Calculate the actual dimensions
        result = intArrayOf((width * f[Matrix.MSCALE_X]).toInt(), (height * f[Matrix.MSCALE_Y]).toInt())

        return result
    }


    /**
     * Renders imageContentView into an RGB_565 bitmap of its current size. If the image is drawn
     * smaller than the view in either direction, it crops to the image's drawn size at a centered
     * offset. Any exception while cropping, such as a missing drawable or a crop outside the
     * capture, leaves the full-view capture as the result.
     */
    @JvmStatic
    fun captureView(imageContentView: View, imageView: ImageView): Bitmap {
        val h = imageContentView.height
        val w = imageContentView.width

        // The view must already have a non-zero size, since createBitmap rejects zero dimensions
        // and this call is outside the try.
        var result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)

        //利用bitmap生成画布
        val canvas = Canvas(result)
        imageContentView.draw(canvas)

        try {
            val drawable = imageView.drawable
            val rawRect = drawable.bounds
            val rawW = rawRect.width()
            val rawH = rawRect.height()

            val f = FloatArray(10)
            val matrix = imageView.imageMatrix
            matrix.getValues(f)

            val scaleX = f[Matrix.MSCALE_X]
            val scaleY = f[Matrix.MSCALE_Y]

            val intrinsicW = (rawW * scaleX).toInt()
            val intrinsicH = (rawH * scaleY).toInt()

            // Example: a 1080x1920 view with the image drawn at 1080x810 gives offsetX 0 and
            // offsetY (1920 - 810) / 2 = 555, a 1080x810 crop. These offsets match an image
            // centered in the view.
            if (intrinsicH < h || intrinsicW < w) {
                val offsetX = (0.5f * (w - intrinsicW)).toInt()
                val offsetY = (0.5f * (h - intrinsicH)).toInt()

                result = Bitmap.createBitmap(result, offsetX, offsetY, intrinsicW, intrinsicH)
            }
        } catch (e: Exception) {
            Logger2.logDebug(e.message)
        }

        return result
    }
}
