/*
 * Sets up a pie chart row entirely in the constructor. The remind control is either wired to the
 * callback or hidden, a reminder count is applied only when positive, and the chart gets its type,
 * viewed and unviewed counts and the remind flag. The data is fixed for each holder, so showing
 * different stats needs a new holder.
 */
package org.ixnozo.blackboard.android.features.message.receipt.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.receipt.stats.MsgPieChartData
import org.ixnozo.blackboard.android.ui.widget.PieChartView

class PieChartHolder(
    itemView: View,
    remindEnabled: Boolean,
    private val callback: ItemClickListener<MsgPieChartData>?,
    remindCount: Int,
    private val msgPieChartData: MsgPieChartData,
    conditionListener: PieChartView.ConditionChangedListener?
) : RecyclerView.ViewHolder(itemView) {

    init {
        if (remindEnabled) {
            // A tap reports the view, the current adapter position and this holder's chart data;
            // with a null callback it does nothing.
            itemView.findViewById<PieChartView>(R.id.pieChartView).setRemindListener {

                callback?.onItemClick(it, adapterPosition, msgPieChartData)
            }
        } else {
            itemView.findViewById<PieChartView>(R.id.pieChartView).setRemindViewVisibility(false)
        }

        if (remindCount > 0) {
            itemView.findViewById<PieChartView>(R.id.pieChartView).setDataReminder(remindCount)
        }
        itemView.findViewById<PieChartView>(R.id.pieChartView)
            .setData(
                msgPieChartData.type,
                msgPieChartData.viewCount,
                msgPieChartData.unViewCount,
                remindEnabled
            )
        itemView.findViewById<PieChartView>(R.id.pieChartView)
            .setConditionChangedListener(conditionListener)
    }
}
