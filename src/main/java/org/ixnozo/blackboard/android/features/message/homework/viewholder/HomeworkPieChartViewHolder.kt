/*
 * Builds a pie-chart row for a RecyclerView, doing all its setup in the constructor, so there is
 * no bind step and the row's content is fixed when the holder is created. The remind control is
 * set up first: with showRemind its clicks go to the item listener, otherwise it is hidden. Next
 * the chart gets the viewed and unviewed counts from msgPieChartData, along with the mark, score
 * and star settings. Last, the condition listener is attached.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.HomeworkReceiptResponse
import com.ixravel.logic.model.HomeworkResultMark

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.homework.widget.HomeworkPieChartView
import org.ixnozo.blackboard.android.features.message.receipt.stats.MsgPieChartData

class HomeworkPieChartViewHolder(
    itemView: View, showRemind: Boolean,
    type: HomeworkResultMark.Type, markDegree: Int, avgScoreStr: String,
    starRate: Float, starStats: List<HomeworkReceiptResponse.StarStat>?,
    private val listener: ItemClickListener<MsgPieChartData>?,
    private val msgPieChartData: MsgPieChartData,
    conditionChangedListener: HomeworkPieChartView.ConditionChangedListener?
) : RecyclerView.ViewHolder(itemView) {

    init {
        if (showRemind) {
            itemView.findViewById<HomeworkPieChartView>(R.id.pieChartView)
                .setRemindListener(View.OnClickListener {
                    EventDispatcher.onViewClick(it)
                    // adapterPosition is read when the tap happens, so it gives the row's position
                    // at that moment. If listener is null, only the event dispatcher sees the
                    // click.
                    listener?.onItemClick(it, adapterPosition, msgPieChartData)
                })
        } else {
            itemView.findViewById<HomeworkPieChartView>(R.id.pieChartView)
                .setRemindViewVisibility(false)
        }

        // showRemind is passed to setData as well, alongside the remind-view setup above.
        itemView.findViewById<HomeworkPieChartView>(R.id.pieChartView).setData(
            msgPieChartData.viewCount,
            msgPieChartData.unViewCount,
            showRemind,
            type,
            markDegree,
            avgScoreStr,
            starRate,
            starStats
        )

        itemView.findViewById<HomeworkPieChartView>(R.id.pieChartView).setConditionChangedListener(conditionChangedListener)
    }
}
