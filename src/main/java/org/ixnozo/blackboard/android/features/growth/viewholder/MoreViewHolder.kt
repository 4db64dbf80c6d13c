/*
 * Binds a footer row that shows the comment count of a GrowthRecordHolder's record. It forwards
 * taps on root_fl to an ItemClickListener with the adapter position and the holder last passed to
 * bindMore.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthRecordHolder

class MoreViewHolder(itemView: View, listener: ItemClickListener<GrowthRecordHolder>?) : BaseViewHolder(itemView) {

    /**
     * This field is lateinit, so a tap before bindMore throws, since the click handler reads it.
     */
    private lateinit var commentMore: GrowthRecordHolder

    init {

        if (listener != null) {
            itemView.findViewById<FrameLayout>(R.id.root_fl).setOnClickListener {
                listener.onItemClick(it, adapterPosition, commentMore)
            }
        }
    }


    /**
     * Rebinding replaces the holder the click handler reports, so a recycled row reports its
     * current record.
     */
    fun bindMore(bean: GrowthRecordHolder) {
        this.commentMore = bean
        val data = commentMore.record
        if (data != null) {
            // The count shown is the size of the record's comment list; the text is cleared when the
            // record is null.
            itemView.findViewById<TextView>(R.id.tv_total_reply).text = itemView.context.getString(R.string.total_message_num, data.commentList.size)
        } else {
            itemView.findViewById<TextView>(R.id.tv_total_reply).text = ""
        }

    }

}
