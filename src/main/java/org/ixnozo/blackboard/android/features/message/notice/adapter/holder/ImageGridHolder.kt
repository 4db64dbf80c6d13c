/*
 * Binds a message's image list into a SimpleGridImageView inside a list row. The holder keeps its
 * own copy of the images in dataList. bindImages refills that copy and then sets the grid's image
 * count. The listener installed at construction reads dataList by index to create, fill and handle
 * clicks on each cell through the supplied factory. Without a factory, no listener is installed
 * and the grid gets no cell callbacks from this holder.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImage
import org.ixnozo.blackboard.android.ui.widget.SimpleGridImageView

/**
 * 图片网格展示Holder
 * SimpleGridImageView
 */
class ImageGridHolder(itemView: View,
                      imageViewFactory: ImageViewFactory<Image>?)
    : RecyclerView.ViewHolder(itemView) {
    /**
     * Shared with the grid listener and replaced on each bind, so the indexes the listener
     * receives refer to the current message's images.
     */
    private val dataList = mutableListOf<Image>()
    private lateinit var messageImage: MessageImage

    init {
        imageViewFactory?.let {
            itemView.findViewById<SimpleGridImageView>(
                R.id.simpleGridImageView).onSimpleGridImageListener = (
                    object: SimpleGridImageView.OnSimpleGridImageListener {
                override fun createImageView(context: Context): ImageView =
                    it.createImageView(context)

                override fun onBindImageView(index: Int, imageView: ImageView) {
                    // The total is passed along with the image so the factory knows how many
                    // images share the grid.
                    it.bindImage(imageView, dataList[index], dataList.size)
                }

                override fun onImageClick(index: Int, imageView: ImageView) {
                    it.bindImages(imageView, index, dataList)
                }
            })
        }
    }

    fun bindImages(bean: MessageImage) {
        this.messageImage = bean

        val imageList = bean.imageList
        // The list is filled before setImageCount so the listener already indexes the new images
        // when the grid asks for cells.
        dataList.clear()
        dataList.addAll(imageList)

        val size = dataList.size
        // Only a single image passes its own width and height to the grid; two or more images skip
        // this call.
        if (size == 1) {
            dataList[0].let {
                itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView)
                        .setImageWidthHeightMore(it.width, it.height)
            }
        }
        itemView.findViewById<SimpleGridImageView>(R.id.simpleGridImageView).setImageCount(size)
    }
}
