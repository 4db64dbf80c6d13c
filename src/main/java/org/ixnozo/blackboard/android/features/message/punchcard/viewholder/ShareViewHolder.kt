/*
 * Shows one share option, with its label and icon, in a list. Taps go to an optional listener
 * along with the row's position and its ShareBean.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.hunter.library.event.EventDispatcher

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.support.share.ShareBean

class ShareViewHolder(itemView: View,
                      listener: ItemClickListener<ShareBean>?)
    : RecyclerView.ViewHolder(itemView) {

    private lateinit var shareModel: ShareBean

    /**
     * The click listener is installed once per holder and reads shareModel at click time, so it
     * reports the bean from the latest bind. bind must have run before any tap.
     */
    init {
        listener?.let { clickListener ->
            itemView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                clickListener.onItemClick(it, adapterPosition, shareModel)
            }
        }
    }

    fun bind(bean: ShareBean) {
        this.shareModel = bean
        itemView.findViewById<TextView>(R.id.nameTv).text = bean.text
        itemView.findViewById<ImageView>(R.id.iconIv).setImageDrawable(bean.backgroundDrawable)
    }
}
