/*
 * Lists receipt statistics: a pie-chart header followed by one row per member, or a placeholder
 * row when there are no members. setReceiptData fills the header plus the members or "USER_EMPTY",
 * and setDataList fills only the members or "ORAL_EMPTY" while also setting messageType. Listeners
 * and receipt figures are read when holders are created, so they should be set before data
 * arrives. Only member rows are rebound, and the header and placeholder rows are configured
 * entirely at creation.
 */
package org.ixnozo.blackboard.android.features.message.homework.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.http.response.HomeworkReceiptResponse
import com.ixravel.logic.model.HomeworkResultMark
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.model.MessageReceiptItem as ReadMsg
import org.ixnozo.blackboard.android.features.message.homework.viewholder.BlankFillViewHolder
import org.ixnozo.blackboard.android.features.message.homework.viewholder.HomeworkPieChartViewHolder
import org.ixnozo.blackboard.android.features.message.homework.viewholder.MemberViewHolder
import org.ixnozo.blackboard.android.features.message.homework.widget.HomeworkPieChartView
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.receipt.stats.MsgPieChartData

class MessageReceiptAdapter(
    private val isTeacher: Boolean,
    messageClassroomId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var itemListener : OnItemActionListener? = null
    private var dataListener : ItemClickListener<MsgPieChartData>? = null
    private var pieChartListener : HomeworkPieChartView.ConditionChangedListener? = null
    /**
     * Read only when the header holder is created, so replacing it later reaches the header only
     * if that holder is created again.
     */
    private var receiptResponse : HomeworkReceiptResponse? = null
    private val classroomId = messageClassroomId
    /**
     * Assigned only by setReceiptData, which is also the only place that adds a chart item, so
     * code 1000 never occurs before it is set.
     */
    private lateinit var msgPieChartData : MsgPieChartData
    /**
     * Passed to each member holder when it is created and again on every bind, so a later change
     * reaches reused holders too.
     */
    private var messageType : String = "HOMEWORK"
    /**
     * Holds a MsgPieChartData header, ReadMsg member rows, or one of the placeholder strings
     * "USER_EMPTY" and "ORAL_EMPTY".
     */
    private val dataList = ArrayList<Any>()

    private val countLiveData = MutableLiveData<Int>()

    /**
     * Exposes countLiveData only as read-only LiveData, so callers can observe it but cannot post
     * to it.
     */
    fun getCountData(): LiveData<Int> {
        return countLiveData
    }

    fun setDataListener(listener: ItemClickListener<MsgPieChartData>) {
        this.dataListener = listener
    }

    /**
     * Like the other two listener setters, this only affects holders created afterwards, because
     * each listener is passed into a holder's constructor.
     */
    fun setItemListener(listener : OnItemActionListener){
        this.itemListener = listener
    }

    fun setPieChartListener(listener : HomeworkPieChartView.ConditionChangedListener){
        this.pieChartListener = listener
    }

    /**
     * The header is always at position 0; for example, three members give four items, and an empty
     * list gives two items: the chart and "USER_EMPTY".
     */
    fun setReceiptData(pieChartData: MsgPieChartData, receiptResponse: HomeworkReceiptResponse?, list: ArrayList<ReadMsg>) {
        // Both fields are stored before notifyDataSetChanged so the header holder created during
        // the next layout reads the new figures.
        msgPieChartData = pieChartData
        this.receiptResponse = receiptResponse
        this.dataList.clear()

        this.dataList.add(pieChartData)
        if (list.isNotEmpty()) {
            this.dataList.addAll(list)
        } else {
            this.dataList.add("USER_EMPTY")
        }

        notifyDataSetChanged()
    }

    /**
     * Drops any chart header, so, for example, an empty list leaves a single "ORAL_EMPTY" item at
     * position 0.
     */
    fun setDataList(list: ArrayList<ReadMsg>, from : String) {
        dataList.clear()
        if (list.isNotEmpty()){
            dataList.addAll(list)
        }else{
            dataList.add("ORAL_EMPTY")
        }
        // messageType is updated before notifyDataSetChanged so the member rows bound afterwards
        // get the new value.
        messageType = from
        notifyDataSetChanged()
    }

    /**
     * Codes 10002 and 10003 select the two placeholder rows, and 999 catches any other string or
     * unknown type and shows a plain empty item.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = dataList[position]) {
            is MsgPieChartData -> 1000
            is ReadMsg -> 1001
            is String ->{
                when(item){
                    "USER_EMPTY" ->{
                        10002
                    }
                    "ORAL_EMPTY" ->{
                        10003
                    }
                    else ->{
                        999
                    }
                }
            }
            else -> 999
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1000 -> {
                val view: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_homework_pie_chart_view, parent, false)
                // When there is no response, the header falls back to an INVALID mark type, zero
                // mark count, empty average score, zero average time and null star stats.
                val markType = receiptResponse?.markType ?: HomeworkResultMark.Type.INVALID
                val markNum = receiptResponse?.markNum ?: 0
                val scoreAvgStr = receiptResponse?.scoreAvgStr ?: ""
                val useTimeAvg = receiptResponse?.useTimeAvg ?: 0F
                val stats = receiptResponse?.starStats
                HomeworkPieChartViewHolder(
                    view,
                    isTeacher,
                    markType,
                    markNum,
                    scoreAvgStr,
                    useTimeAvg,
                    stats,
                    dataListener,
                    msgPieChartData,
                    pieChartListener
                )
            }

            1001 ->{
                val view: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_homework_stat_member, parent, false)
                MemberViewHolder(
                    view ,
                    isTeacher,
                    classroomId,
                    itemListener,
                    messageType
                )
            }

            10002 ->{
                val view: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.adapter_empty_view_item, parent, false)
                // Both placeholder codes inflate the same layout and differ only in the text and
                // image passed in: "no content" for receipts and "not submitted" for the oral
                // list.
                BlankFillViewHolder(view,parent.context.getString(R.string.empty_content_tips),R.drawable.img_80px_document)
            }

            10003 ->{
                val view: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.adapter_empty_view_item, parent, false)
                BlankFillViewHolder(view,parent.context.getString(R.string.oral_calculation_un_commmit),R.drawable.img_80px_assignment)
            }

            else -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }

        }
    }

    /**
     * Only member rows are rebound; the cast holds because code 1001 comes only from a ReadMsg,
     * and from is refreshed first so a reused holder shows the current message type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1001 -> {
                val viewHolder = holder as MemberViewHolder
                val value = dataList[position] as ReadMsg
                viewHolder.from = messageType
                viewHolder.bind(value)
            }
            else ->{}
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    companion object {

    }

    /**
     * Given through setItemListener to every member holder; each callback receives the row view,
     * its adapter position and that row's receipt item.
     */
    interface OnItemActionListener {
        fun onItemClick(v: View, position: Int, item: ReadMsg)
        fun onItemLongClick(v: View, position: Int, item: ReadMsg)
        fun onItemAction(v: View, position: Int, item: ReadMsg)
        fun onItemExtraAction(v: View, position: Int, item: ReadMsg)
    }

}
