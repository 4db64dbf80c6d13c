/*
 * Shows a fixed notice row, setting its text once at creation from a string resource, so no bind
 * call is needed.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import org.ixnozo.blackboard.android.R

class NoticeViewHolder(itemView: View) : BaseViewHolder(itemView) {

    init {
        itemView.findViewById<TextView>(R.id.tv_content).text = itemView.context.resources.getString(R.string.text_notice_item)
    }
}
