/*
 * Holds one SimpleGridImageView and feeds it the image list of a MessageImage. When a factory is
 * given, the grid's callbacks hand view creation, per-cell binding and clicks to it. They read
 * from the holder's own images copy. bindMessageImage refills that copy before it sets the count,
 * so the callbacks see the new list. Without a factory, no grid listener is installed.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImage
import org.ixnozo.blackboard.android.ui.widget.SimpleGridImageView

class ImageGridViewHolder(itemView: View, factory: ImageViewFactory<Image>?) : RecyclerView.ViewHolder(itemView) {

    private lateinit var messageImage: MessageImage

    private val images = ArrayList<Image>()

    init {
        if (factory != null) {
            itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).onSimpleGridImageListener = (object : SimpleGridImageView.OnSimpleGridImageListener {
                override fun createImageView(context: Context): ImageView {
                    return factory.createImageView(context)
                }

                override fun onBindImageView(position: Int, imageView: ImageView) {
                    // position indexes the images copy, so the grid must ask only for positions
                    // below the count passed to setImageCount.
                    factory.bindImage(imageView, images[position], images.size)
                }

                override fun onImageClick(position: Int, imageView: ImageView) {
                    factory.bindImages(imageView, position, images)
                }
            })
        }

    }

    fun bindMessageImage(bean: MessageImage) {
        this.messageImage = bean
        val images = this.messageImage.imageList
        // The list is cleared and refilled rather than replaced, because the grid callbacks read
        // this same instance.
        this.images.clear()
        this.images.addAll(images)
        val picCount = this.images.size
        itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView)
                .type = 1001
        itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).setImageCount(picCount)
    }
}
