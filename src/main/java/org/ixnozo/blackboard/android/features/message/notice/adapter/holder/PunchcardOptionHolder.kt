/*
 * Binds one punch-card option into the row by writing its option text and its content into two
 * text views; there is no click handling and no stored state.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchOption

/**
 * 打卡选项
 */
class PunchcardOptionHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    fun bindOption(punchOption: PunchOption) {
        itemView.findViewById<TextView>(R.id.tv_option).text = punchOption.option
        itemView.findViewById<TextView>(R.id.tv_content).text = punchOption.content
    }
}
