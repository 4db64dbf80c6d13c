/*
 * Shows a video item's cover image in a list row and, when a listener is given, reports each click
 * with the adapter position and the bound MessageVideo. On bind, the image view is sized from the
 * video's width and height before the cover URL is loaded, with img_cross_logo passed as the
 * drawable resource.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageVideo
import org.ixnozo.blackboard.android.ui.widget.VideoImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class VideoViewHolder(itemView: View, listener: ItemClickListener<MessageVideo>? = null) : RecyclerView.ViewHolder(itemView) {

    private lateinit var messageVideo: MessageVideo

    fun bind(bean: MessageVideo) {
        messageVideo = bean
        val video = bean.video
        // Sizing comes first so the view already has the video's proportions when the cover loads
        // into it.
        itemView.findViewById<VideoImageView>(R.id.videoIv).setImageWidthHeightMore(video.width, video.height)
        ImageLoaderUtils.loadImage(itemView.context, video.coverUrl, itemView.findViewById<VideoImageView>(R.id.videoIv), R.drawable.img_cross_logo)
    }

    init {
        if (null != listener) {
            itemView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onItemClick(it, adapterPosition, messageVideo)
            }
        }
    }
}
