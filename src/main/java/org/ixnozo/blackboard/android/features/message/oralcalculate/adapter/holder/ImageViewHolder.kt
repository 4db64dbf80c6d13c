/*
 * Shows one image in a preview list, sized to the screen width less 32 dp and loaded with that
 * width added to the image URL. picWidth is computed once when the holder is built and reused by
 * every bind. A tap goes to EventDispatcher and then to the optional listener with the bound image
 * and its position.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.ImagePreviewAdapter
import org.ixnozo.blackboard.android.utils.ContentUtils

class ImageViewHolder(itemView: View, listener: ImagePreviewAdapter.OnImageClickListener?)
    : RecyclerView.ViewHolder(itemView) {

    private lateinit var image: Image
    /**
     * Stays 0 when the view's context is not an Activity.
     */
    private var picWidth = 0

    init {

        val context = itemView.context
        if (context is Activity) {
            val dm = DisplayMetrics()
            context.windowManager.defaultDisplay.getMetrics(dm)
            // Full display width in pixels less 32 dp converted by ContentUtils.dpToPx.
            val screenWidth = dm.widthPixels - ContentUtils.dpToPx(32F)
            this.picWidth = screenWidth
        }
        itemView.findViewById<ImageView>(R.id.picIv).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onClick(image, adapterPosition)
        }
    }

    fun bind(image: Image) {
        this.image = image

        // Sizes the view before the load starts, so the row has its final height while the
        // placeholder is shown.
        applySize(image)

        ImageLoader.getInstance()
                .loadWithPlaceholder(
                        itemView.context,
                        image.original + "?x-oss-process=image/resize,m_mfit,w_" + picWidth,
                        R.drawable.img_party_logo, itemView.findViewById(R.id.picIv))

    }

    private fun applySize(image: Image) {
        // When both sides are 0 the layout params are left unchanged.
        if (image.width == 0 && image.height == 0) {
            return
        }

        // A missing side is replaced by picWidth, which treats that side as equal to the target
        // width.
        val originalHeight = if (image.height > 0) image.height else this.picWidth
        val originalWidth = if (image.width > 0) image.width else this.picWidth
        val layoutParams = itemView.findViewById<ImageView>(R.id.picIv)
                .layoutParams

        layoutParams.width = picWidth
        // The height keeps the image's aspect ratio. For example, a 1000x500 image with picWidth
        // 1040 gets 500 * 1.04 = 520.
        layoutParams.height = (originalHeight * (layoutParams.width.toDouble() / originalWidth)).toInt()
        itemView.findViewById<ImageView>(R.id.picIv).requestLayout()
    }

}
