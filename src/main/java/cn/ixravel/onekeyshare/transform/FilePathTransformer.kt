/*
 * Loads an image from a path or address with Glide and passes the decoded Bitmap to the caller's
 * callback once Glide reports it ready. The request is tied to the given activity's lifecycle
 * through Glide.with.
 */
package cn.ixravel.onekeyshare.transform

import android.app.Activity
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

object FilePathTransformer {

    fun loadBitmap(activity: Activity, imageAddress: String, callback: (Bitmap) -> Unit) {
        Glide.with(activity)
            .asBitmap()
            .load(imageAddress)
            .into(BitmapTarget(callback))
    }

    private class BitmapTarget(
        private val callback: (Bitmap) -> Unit
    ) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            handleBitmap(resource, transition)
        }

        /**
         * Calls the callback only for a non-null bitmap. The transition is ignored, so no Glide
         * animation is applied.
         */
        private fun handleBitmap(bitmap: Bitmap?, transition: Transition<in Bitmap>?) {
            bitmap?.let {
                callback(it)
            }
        }
    }
}
