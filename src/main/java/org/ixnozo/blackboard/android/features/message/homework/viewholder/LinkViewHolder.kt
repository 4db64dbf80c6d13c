/*
 * Shows a link row with a title, display text and thumbnail taken from a HomeworkLink passed to
 * bind. A click anywhere on the row sends the last bound link and its current position to the
 * result listener. A blank title falls back to a generic link label. A blank image URL uses a
 * fixed link drawable from the skin provider instead of loading an image.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.common.module.skin.SkinResources
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkResultClickListener
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkLink

class LinkViewHolder(itemView: View, listener: HomeworkResultClickListener?)
    : RecyclerView.ViewHolder(itemView) {

    /**
     * Set in bind and read by the row click handler, so bind must come before the first click.
     */
    private lateinit var homeworkLink: HomeworkLink

    init {
        itemView.setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onResultExtraClick(it, adapterPosition, homeworkLink)
        }
    }

    fun bind(bean: HomeworkLink) {
        this.homeworkLink = bean

        itemView.findViewById<TextView>(R.id.titleTv).text = bean.title.ifBlank { itemView.context.getString(R.string.view_link) }

        itemView.findViewById<TextView>(R.id.linkTv).text = bean.displayContent

        if (bean.imageUrl.isNotBlank()) {
            ImageLoader.getInstance().load(
                itemView.context, bean.imageUrl,
                itemView.findViewById<ImageView>(R.id.imageIv)
            )
        } else {
            // Setting the image explicitly here means a reused holder does not keep an image
            // loaded for an earlier link.
            itemView.findViewById<ImageView>(R.id.imageIv).setImageDrawable(SkinResources.getProvider().getDrawable2(R.drawable.img_32px_url_link))
        }
    }
}
