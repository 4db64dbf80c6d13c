/*
 * Shows a list of Image items in a RecyclerView, each page a SubsamplingScaleImageView fed a file
 * downloaded through Glide. For each position, the holder requests either the preview or the
 * original URL. It picks the original when checkedMap marks the position or ImageLoader already
 * caches the original, and it falls back to the original if the preview request fails.
 * markItemChanged marks a position for the original and rebinds it. A long-press reports the image
 * to longClickListener, with a flag that is true when the original is a network URL not yet marked
 * as loaded.
 */
package org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.ORIENTATION_USE_EXIF
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE
import com.common.module.view.ToastHelper
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.Logger2
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ScreenUtils
import java.io.File

class MultiplePagesImageShowAdapter (private val context: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The Boolean is true only when the original is a network URL and the position is not marked
     * in checkedMap, so the caller can offer to load the original.
     */
    var longClickListener: ((Image, Boolean) -> Unit)? = null

    /**
     * Positions in checkedMap index into this list, so updateData clears checkedMap along with
     * the data.
     */
    val data = arrayListOf<Image>()

    /**
     * 控制缩略图清晰度显示，如果为true时，显示原图，否则显示缩略图
     */
    val checkedMap = mutableMapOf<Int, Boolean>()

    /**
     * 刷新
     */
    fun updateData(newData: ArrayList<Image>) {
        // Both collections are cleared before refilling so no old checked positions carry over to
        // the new items.
        data.clear()
        checkedMap.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * 刷新指定的image item
     */
    fun markItemChanged(image: Image?) {
        if (image == null) return
        // Matches by original URL and takes the first match. With two items sharing an original,
        // only the earlier one is marked and refreshed.
        val target = data.find { it.original == image.original }
        target?.let {
            val index = data.indexOf(target)
            if (index in 0 until data.size) {
                // 刷新清晰度选择，默认是使用 预览图的
                checkedMap[index] = true
                // 刷新item
                notifyItemChanged(index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_show, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ImageViewHolder.
        val holder = viewHolder as ImageViewHolder
        val address = data[position]
        holder.bind(address, position)
    }

    inner class ImageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        /**
         * Both fields are overwritten on every bind and read by requestListener, so a reused
         * holder reports on the image it currently shows.
         */
        private var boundImage: Image? = null
        private var loadedUrl: String? = null

        fun bind(address: Image, position: Int) {
            itemView.findViewById<SubsamplingScaleImageView>(R.id.showImageView)
                    .setMinimumScaleType(SCALE_TYPE_CENTER_INSIDE)
            itemView.findViewById<SubsamplingScaleImageView>(R.id.showImageView).setMinScale(0.1f)
            itemView.findViewById<SubsamplingScaleImageView>(R.id.showImageView).setMaxScale(1f)
            // 按 EXIF 信息确定图片方向
            itemView.findViewById<SubsamplingScaleImageView>(R.id.showImageView).setOrientation(ORIENTATION_USE_EXIF)

            boundImage = address

            // 加载图片
            loadImage(address, position)

            // Captures the position and image of this bind, but reads checkedMap at click time, so
            // a position marked after binding reports false.
            itemView.findViewById<SubsamplingScaleImageView>(R.id.showImageView).setOnLongClickListener {
                val isChecked = checkedMap[position] ?: false
                // Long-presses on a destroyed Activity are still consumed but not passed to the
                // listener.
                if (context is Activity && context.isDestroyed) {
                    return@setOnLongClickListener true
                }
                longClickListener?.invoke(address, URLUtil.isNetworkUrl(address.original) && !isChecked)
                true
            }
        }

        /**
         * Attached only to the first request, not to the error request that loads the original.
         */
        private val requestListener = object : RequestListener<File> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                Logger2.logStackTrace(e)
                Logger2.logDebug("涂鸦图片加载失败${boundImage?.original},${boundImage?.preview}")
                // Shows the toast only when the failed request was for the preview URL.
                if (TextUtils.equals(loadedUrl, boundImage?.preview)) {
                    ToastHelper.show("图片加载失败,请长按查看原图")
                }
                // Returning false lets Glide go on to the error request and the target's own
                // callbacks.
                return false
            }

            override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // Returning false lets Glide hand the file on to simpleTarget.
                return false
            }

        }

        /**
         * One target per holder, so starting a new load on a rebind replaces the request Glide
         * holds for this target.
         */
        private val simpleTarget = object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                onImageReady(resource, transition)
            }

            fun onImageReady(resource: File, transition: Transition<in File>?) {
                itemView.findViewById<ProgressBar>(R.id.pageLoading).visibility = View.GONE
                itemView.findViewById<SubsamplingScaleImageView>(R.id.showImageView).visibility = View.VISIBLE

                try {
                    val scale = calculateScale(resource.absolutePath)
                    // Lets the user zoom two steps past the computed ratio; for example, a ratio
                    // of 2 gives a max scale of 4.
                    itemView.findViewById<SubsamplingScaleImageView>(R.id.showImageView).maxScale = 2f + scale
                    val imageUri = Uri.fromFile(resource)
                    itemView.findViewById<SubsamplingScaleImageView>(R.id.showImageView).setImage(ImageSource.uri(imageUri))
                } catch (e: Exception) {
                    Logger2.logStackTrace(e)
                    ToastHelper.show("图片加载失败")
                }
            }

            // Hides the image and shows the spinner until the file arrives or the load fails.
            override fun onLoadStarted(placeholder: Drawable?) {
                super.onLoadStarted(placeholder)
                itemView.findViewById<ProgressBar>(R.id.pageLoading).visibility = View.VISIBLE
                itemView.findViewById<SubsamplingScaleImageView>(R.id.showImageView).visibility = View.INVISIBLE
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                itemView.findViewById<ProgressBar>(R.id.pageLoading).visibility = View.GONE
                itemView.findViewById<SubsamplingScaleImageView>(R.id.showImageView).visibility = View.VISIBLE
                // Reached when both the preview and the original requests fail, and shows the logo
                // in place of the page.
                itemView.findViewById<SubsamplingScaleImageView>(R.id.showImageView).setImage(ImageSource.resource(R.drawable.img_party_logo))
            }
        }

        private fun loadImage(address: Image, position: Int) {
            val preViewUrl = getPreviewUrl(address, position)
            val options = RequestOptions()
                    .placeholder(R.drawable.img_party_logo)
                    .error(R.drawable.img_party_logo)
                    .skipMemoryCache(true)
            // Marks the position once the original is requested, so later binds and long-presses
            // treat it as already loaded.
            if (TextUtils.equals(preViewUrl, address.original)) {
                checkedMap[position] = true
            }
            loadedUrl = preViewUrl
            // If the first URL fails, Glide falls back to downloading the original into the same
            // target.
            Glide.with(context).downloadOnly().load(preViewUrl).apply(options).listener(requestListener)
                    .error(Glide.with(context).downloadOnly().load(address.original)).into(simpleTarget)
        }

        /**
         * For example, an uncached, unchecked item with a non-empty preview returns the preview.
         * The same item returns the original once it is checked or cached, or when its preview is
         * empty.
         */
        private fun getPreviewUrl(address: Image, position: Int): String {
            //如果原图已经存在，则直接使用原图
            val isChecked = checkedMap[position] ?: false
            val originalCache = ImageLoader.getInstance().getCacheFile(context, address.original)
            return if (isChecked || originalCache != null) {
                address.original
            } else {
                if (TextUtils.isEmpty(address.preview)) {
                    address.original
                } else {
                    address.preview
                }
            }
        }

        /**
         * 计算系数
         */
        fun calculateScale(realPath: String): Float {
            // With inJustDecodeBounds set, only the size is read into options and no bitmap is
            // built.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(realPath, options)

            // The screen's size serves as the limit for deciding whether to shrink or enlarge.
            val maxWidth = ScreenUtils.getScreenWidth(context)
            val maxHeight = ScreenUtils.getScreenHeight(context)
            val realWidth = options.outWidth
            val realHeight = options.outWidth
            var scale = 1f
            //图片宽高都大于控件宽高，需要缩小
            if (realWidth > maxWidth && realHeight > maxHeight) {
                // Every branch computes the same width ratio; a 540 px image on a 1080 px screen
                // yields 2.0. An image whose size cannot be read reports a non-positive width
                // and keeps the default scale of 1.
                scale = maxWidth * 1f / realWidth
            } else if (realWidth > 0 && realWidth < maxWidth && realHeight < maxHeight) {
                //图片宽高都小于控件宽高，需要放大
                scale = maxWidth * 1f / realWidth
            } else {
                if (realWidth <= maxWidth && realHeight > maxHeight) {
                    //宽度小于控件宽度，高度大于控件高度
                    scale = maxWidth * 1f / realWidth
                } else if (realWidth > maxWidth && realHeight <= maxHeight) {
                    //宽度大于控件宽度，高度小于控件高度
                    scale = maxWidth * 1f / realWidth
                }
            }
            // The result is added to 2 to give the view's max scale in onImageReady.
            return scale
        }

    }

}
