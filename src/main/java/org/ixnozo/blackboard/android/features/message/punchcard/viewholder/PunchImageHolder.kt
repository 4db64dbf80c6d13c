/*
 * Shows one picture of a punch-card record and reports taps on it. The constructor reads the
 * screen width once and, only when a listener is given, hooks a click that passes the adapter
 * position and the bound RecordVoiceImage. bind then sizes the ImageView from the image's
 * dimensions and loads the original URL with a placeholder.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.app.Activity
import android.util.DisplayMetrics
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.RecordVoiceImage

class PunchImageHolder(itemView: android.view.View, listener: ItemClickListener<RecordVoiceImage>?) : RecyclerView.ViewHolder(itemView) {

    private lateinit var recordVoiceImage: RecordVoiceImage
    /**
     * Stays 0 when the context is not an Activity, and then the tall-image branch below leaves the
     * height alone.
     */
    private var screenWidth: Int = 0//屏幕宽度

    init {
        val context = itemView.context
        if (context is Activity) {
            val dm = DisplayMetrics()
            context.windowManager.defaultDisplay.getMetrics(dm)
            screenWidth = dm.widthPixels
        }
        listener?.let {
            itemView.setOnClickListener { view ->
                EventDispatcher.onViewClick(view)
                // recordVoiceImage is read at click time, so bind must have run before any click
                // or the lateinit access throws.
                listener.onItemClick(view, adapterPosition, recordVoiceImage)
            }
        }
    }

    fun bind(bean: RecordVoiceImage) {
        recordVoiceImage = bean
        bean.image?.let {
            resizeImage(it)

            ImageLoader.getInstance().loadWithPlaceholder(itemView.context,
                    it.original, R.drawable.img_party_logo, itemView.findViewById<ImageView>(R.id.picIv))
        }
    }

    private fun resizeImage(image: Image): Unit {
        val height = if (image.getHeight() > 0) image.getHeight() else screenWidth//原图高度
        val width = if (image.getWidth() > 0) image.getWidth() else screenWidth//原图宽度
        val imageView = itemView.findViewById<ImageView>(R.id.picIv)
        val layoutParams = imageView.layoutParams

        // Sizes of 0 or less become screenWidth. Tall example: 1000 wide and 2000 high on a 1080
        // px screen gives ratio 2.0 and a height of 2160. Wide or square images use their own
        // pixel height unscaled.
        if (height > width) {//图片比较 高
            //按比例截取
            val ratio = height.toFloat() / width
            val oldHeight = layoutParams.height
            val newHeight = (ratio * screenWidth).toInt()
            if (newHeight > 0 && newHeight != oldHeight) {
                layoutParams.height = newHeight
            }
        } else {
            layoutParams.height = height
        }

        itemView.findViewById<ImageView>(R.id.picIv).requestLayout()
    }


}
