/*
 * Binds one tile of a two-column grid of oral calculation results. The holder fixes its own size
 * at construction. bind loads the image, writes a question-count summary and the relative creation
 * time, and routes clicks to the listener with the adapter position.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talroro.imageloader.ImageLoader
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.oralcalculation.ResultJoinItem
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.JoinItemAdapter
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils

class OralResultViewHolder(view: View,
                           private val listener: JoinItemAdapter.JoinItemClickListener?) : RecyclerView.ViewHolder(view) {
    init {
        // Two columns; height is 4/3 of the width
        val width = (ContentUtils.getScreenWidthOfApp() - ContentUtils.dpToPx(48f)) / 2
        view.layoutParams = ViewGroup.LayoutParams(width, (width / 3f * 4).toInt())
    }

    fun bind(resultJoinItem: ResultJoinItem) {
        ImageLoader.getInstance().load(itemView.context, resultJoinItem.imageUrl, itemView.findViewById<ImageView>(R.id.oralCalculationIv))
        if (resultJoinItem.rightCnt == resultJoinItem.questionCnt) {
            itemView.findViewById<TextView>(R.id.oralCalculationCountTv).text = "共" + resultJoinItem.questionCnt + "题 全对"
        } else {
            // The doubtful count is questionCnt minus rightCnt, e.g. 10 and 7 give 3.
            itemView.findViewById<TextView>(R.id.oralCalculationCountTv).text = "共" + resultJoinItem.questionCnt + "题 存疑" + (resultJoinItem.questionCnt - resultJoinItem.rightCnt) + "题"
        }
        itemView.findViewById<TextView>(R.id.oralCalculationTimeTv).text = DateUtils.formatRelativeMonthDayTime(resultJoinItem.createTime)

        // Set on every bind, replacing the previous listener.
        itemView.setOnClickListener {view->
            EventDispatcher.onViewClick(view)
            listener?.onItemClick(adapterPosition)
        }
    }

}
