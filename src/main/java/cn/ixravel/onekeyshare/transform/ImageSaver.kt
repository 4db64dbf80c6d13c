/*
 * Stores a Bitmap in the shared image gallery and returns its file path. MediaStore rows are
 * looked up by title and description, both to skip a second insert and to find the path of a new
 * row. After inserting, it reads only the file's MIME type from its header and asks the media
 * scanner to index the file, ignoring the scan result.
 */
package cn.ixravel.onekeyshare.transform

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils

object ImageSaver {

    fun saveBitmapToGallery(
        activity: Activity,
        bitmap: Bitmap,
        title: String,
        description: String
    ): String {
        // Reuse an image already stored under the same title and description
        var storePath = queryImagePath(activity, title, description)
        if (!TextUtils.isEmpty(storePath)) {
            return storePath
        }
        val imageUrl = MediaStore.Images.Media.insertImage(
            activity.contentResolver,
            bitmap,
            title,
            description
        )
        // The URI returned by insertImage is not used. The path comes from querying again with the
        // same title and description, so it is empty if the insert left no matching row.
        storePath = queryImagePath(activity, title, description)
        val bmpFactoryOptions = BitmapFactory.Options()
        // Only bounds and MIME type are decoded, with no pixel allocation, so outMimeType is
        // filled at low memory cost.
        bmpFactoryOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(storePath, bmpFactoryOptions)
        MediaScannerConnection.scanFile(
            activity,
            arrayOf(storePath),
            arrayOf(bmpFactoryOptions.outMimeType),
            EmptyScanListener
        )
        return storePath
    }

    /**
     * Returns the DATA (file path) column of the first matching row. It returns an empty string
     * when there is no match or the query gives no cursor. Further duplicate rows are ignored.
     */
    private fun queryImagePath(activity: Activity, title: String, description: String): String {
        val cursor = activity.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media.DATA),
            "title = ? and description = ?",
            arrayOf(title, description),
            null
        )
        // use closes the cursor even on the early return inside it.
        cursor?.use {
            if (it.moveToFirst()) {
                return it.getString(it.getColumnIndex(MediaStore.Images.Media.DATA))
            }
        }
        return ""
    }

    private object EmptyScanListener : MediaScannerConnection.OnScanCompletedListener {
        override fun onScanCompleted(path: String?, uri: Uri?) {
        }
    }
}
