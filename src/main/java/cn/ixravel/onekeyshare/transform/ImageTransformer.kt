/*
 * Turns a Bitmap, a URL or a local file path into a file path that another app can read, and
 * reports it through a callback. Images are written or copied to the directory from
 * CacheDirManager when that directory lies outside /data/. Otherwise, or when the file is missing
 * or a copy fails, the user picks an image from the gallery through a headless fragment. The
 * callback for that pick is held in the single shared pendingCallback, so a later request replaces
 * one still waiting.
 */
package cn.ixravel.onekeyshare.transform

import android.app.Activity
import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.FileOutputStream

object ImageTransformer {

    /**
     * Set by pickImageFromGallery and read by both fragments' onActivityResult. It is never
     * cleared here, so it keeps the last callback given.
     */
    private var pendingCallback: ((String) -> Unit)? = null

    fun getPendingCallback(): ((String) -> Unit)? = pendingCallback

    fun saveBitmapToCache(
        activity: Activity,
        bitmap: Bitmap,
        callback: (String) -> Unit
    ) {
        val cacheDirStr = CacheDirManager.ensureCacheDir(activity)
        // The name is the current time in milliseconds with no extension, so two saves in the same
        // millisecond target the same file.
        val fileName = System.currentTimeMillis().toString()
        val cropFile = File(cacheDirStr, fileName)
        // PNG is lossless and ignores the quality value 100. use closes the stream even if
        // compress throws.
        FileOutputStream(cropFile).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        // The cache path is handed over only when the file was written and the cache directory is
        // not under /data/.
        if (cropFile.exists() && !cacheDirStr.startsWith("/data/")) {
            callback(cropFile.absolutePath)
            return
        }
        // App-internal files are not readable by other apps, so go through the gallery instead
        ImageSaver.saveBitmapToGallery(activity, bitmap, "share_" + bitmap.hashCode(), "share image")
        // The title uses the bitmap's hashCode, so saving the same Bitmap object again finds its
        // stored row instead of inserting. The path the user then picks, not the saved one,
        // reaches callback.
        pickImageFromGallery(activity, callback)
    }

    /**
     * Glide loads and decodes asynchronously. callback runs only after the bitmap is ready and has
     * gone through saveBitmapToCache, and not at all if loading fails.
     */
    fun loadImageFromUrl(activity: Activity, imageUrl: String, callback: (String) -> Unit) {
        Glide.with(activity)
            .asBitmap()
            .load(imageUrl)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    handleBitmap(activity, resource, transition)
                }

                private fun handleBitmap(
                    act: Activity,
                    bitmap: Bitmap?,
                    transition: Transition<in Bitmap>?
                ) {
                    bitmap?.let {
                        saveBitmapToCache(act, it) { path -> callback(path) }
                    }
                }
            })
    }

    /**
     * Copies only when the source exists, lies under /data/ and the cache directory does not. For
     * example, /data/user/0/app/files/a.png becomes <cache>/<millis>_a.png. A source already
     * outside /data/ is not passed on as is; it also falls through to the gallery picker.
     */
    fun copyImageToCache(
        activity: Activity,
        imageLocalPath: String,
        callback: (String) -> Unit
    ) {
        val imageFile = File(imageLocalPath)
        if (imageFile.exists()) {
            val cacheDirStr = CacheDirManager.ensureCacheDir(activity)
            if (imageLocalPath.startsWith("/data/") && !cacheDirStr.startsWith("/data/")) {
                val fileName = System.currentTimeMillis().toString() + "_" + imageFile.name
                val outputFile = File(cacheDirStr, fileName)
                val success = CacheDirManager.copyFile(imageFile, outputFile)
                if (success) {
                    callback(outputFile.absolutePath)
                    return
                }
            }
        }
        pickImageFromGallery(activity, callback)
    }

    // A headless fragment launches the picker; its result is delivered through pendingCallback
    private fun pickImageFromGallery(activity: Activity, callback: (String) -> Unit) {
        // Stored before any fragment launches the picker, so its onActivityResult can find the
        // callback.
        pendingCallback = callback
        if (activity is FragmentActivity) {
            val supportFm = activity.supportFragmentManager
            val localSelectSupportFragment =
                supportFm.findFragmentByTag("fragment_tag") as? LocalSelectSupportFragment
            // A new fragment opens the picker in its own onCreate. An existing one, found by tag,
            // is asked directly because its onCreate won't run again.
            if (localSelectSupportFragment == null) {
                val fragment = LocalSelectSupportFragment()
                supportFm.beginTransaction().add(fragment, "fragment_tag").commit()
            } else {
                localSelectSupportFragment.launchImagePicker()
            }
        } else {
            val fm = activity.fragmentManager
            val localSelectFragment =
                fm.findFragmentByTag("fragment_tag") as? LocalSelectFragment
            if (localSelectFragment == null) {
                val fragment = LocalSelectFragment()
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state; the AndroidX branch uses plain commit.
                fm.beginTransaction().add(fragment, "fragment_tag").commitAllowingStateLoss()
            } else {
                localSelectFragment.launchImagePicker()
            }
        }
    }
}
