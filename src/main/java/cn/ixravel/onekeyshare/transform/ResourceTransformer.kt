/*
 * Decodes a drawable resource into a Bitmap and can store it in the gallery titled after the
 * resource id. Repeated saves of one id therefore reuse the same row; for example, id 42 gives the
 * title share_42.
 */
package cn.ixravel.onekeyshare.transform

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

object ResourceTransformer {

    fun loadResourceBitmap(activity: Activity, resId: Int): Bitmap {
        val res: Resources = activity.resources
        return BitmapFactory.decodeResource(res, resId)
    }

    fun saveResourceImage(activity: Activity, resId: Int): String {
        val bitmap = loadResourceBitmap(activity, resId)
        return ImageSaver.saveBitmapToGallery(activity, bitmap, "share_$resId", "share image")
    }
}
