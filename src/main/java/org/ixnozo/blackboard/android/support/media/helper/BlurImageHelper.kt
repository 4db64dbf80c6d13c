/*
 * Shows an icon URL in a pair of image views, with a blank URL replaced by a placeholder drawable.
 * The first loadIcon call fills both views through ImageLoader. Each later call loads the second
 * view through Glide and, when that image is ready, posts the shared ReloadTask to hide and reload
 * the first view 450 ms later. Each ready image overwrites the task's URL and replaces any pending
 * post, so only the latest URL reaches the first view.
 */
package org.ixnozo.blackboard.android.support.media.helper

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talroro.imageloader.ImageLoader
import com.talroro.imageloader.transformation.ImageTransformation
import org.ixnozo.blackboard.android.R

class BlurImageHelper(
    private val blurFirstImageView: ImageView,
    private val blurSecondImageView: ImageView
) {

    /**
     * Main-looper handler, so ReloadTask runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var blurTask: ReloadTask

    init {
        blurTask = ReloadTask(blurFirstImageView)
    }

    /**
     * Decides between filling both views directly on the first call and the delayed two-step path
     * on later calls.
     */
    private var firstLoad = true

    /**
     * Hides its view and reloads it with the URL last given to setIconUrl; a null or blank URL
     * loads the placeholder drawable.
     */
    class ReloadTask(blurFirstImageView: ImageView) : Runnable {

        private var iconUrl: String? = null

        private val imageView = blurFirstImageView

        fun setIconUrl(iconUrl: String?) {
            this.iconUrl = iconUrl
        }

        override fun run() {
            imageView.visibility = View.INVISIBLE
            iconUrl?.also {
                if (it.isBlank()) {
                    ImageLoader.getInstance().loadResource(
                        imageView.context, R.drawable.player_placeholder,
                        imageView
                    )
                } else {
                    ImageLoader.getInstance().loadTransformed(imageView.context, it, imageView)
                }
            } ?: run {
                ImageLoader.getInstance().loadResource(
                    imageView.context, R.drawable.player_placeholder,
                    imageView
                )
            }
        }
    }

    fun loadIcon(iconUrl: String) {
        if (firstLoad) {
            loadImage(iconUrl)
            firstLoad = false
        } else {
            loadBlurred(iconUrl)
        }
    }

    private fun loadImage(iconUrl: String) {
        if (iconUrl.isBlank()) {
            ImageLoader.getInstance().loadResource(
                blurFirstImageView.context,
                R.drawable.player_placeholder,
                blurFirstImageView
            )
            ImageLoader.getInstance().loadResource(
                blurSecondImageView.context,
                R.drawable.player_placeholder,
                blurSecondImageView
            )
        } else {
            ImageLoader.getInstance().loadTransformed(blurFirstImageView.context, iconUrl, blurFirstImageView)
            ImageLoader.getInstance().loadTransformed(blurSecondImageView.context, iconUrl, blurSecondImageView)
        }
    }

    // Loads the new image into the second view, then refreshes the first one after a short delay
    private fun loadBlurred(iconUrl: String) {
        blurFirstImageView.visibility = View.VISIBLE
        val asRequest = Glide.with(blurSecondImageView.context)
        val loadBuilder = if (iconUrl.isBlank()) {
            asRequest.load(R.drawable.player_placeholder)
        } else {
            asRequest.load(iconUrl)
        }
        // Both listener callbacks return true, so Glide's target never sets the image itself: a
        // ready image is set by hand below, and a failed load changes neither view nor the pending
        // task.
        loadBuilder
            .apply(RequestOptions.bitmapTransform(ImageTransformation()))
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable, model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    blurSecondImageView.setImageDrawable(resource)
                    blurTask.setIconUrl(iconUrl)
                    // Removing before posting keeps at most one reload pending: with two images
                    // ready 100 ms apart, only the second URL is reloaded, 450 ms after it
                    // arrived.
                    handler.apply {
                        removeCallbacks(blurTask)
                        postDelayed(blurTask, 450L)
                    }
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?, model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return true
                }
            }).into(blurSecondImageView)
    }

    /**
     * Only drops an already posted reload; a Glide load still in flight can post the task again
     * when it finishes.
     */
    fun cancelBlur() {
        handler.apply {
            removeCallbacks(blurTask)
        }
    }

    companion object {
    }
}
