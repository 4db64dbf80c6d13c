/*
 * Shows read receipts for a message as a RecyclerView list: a pie chart row first, then one
 * ReadMemberHolder row per MessageReceiptItem, or an empty-state row when the list is empty. The
 * constructor fixes showDetails, the classroom id and the sender for the adapter's whole lifetime.
 * setData rebuilds dataList and refreshes the whole list. getItemViewType and onCreateViewHolder
 * turn each entry's runtime type into a holder, and onBindViewHolder supplies data only to member
 * rows.
 */
package org.ixnozo.blackboard.android.features.message.receipt.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.model.MessageReceiptItem as ReadMsg
import org.ixnozo.blackboard.android.features.message.homework.viewholder.BlankFillViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.receipt.stats.MsgPieChartData
import org.ixnozo.blackboard.android.features.message.receipt.viewholder.PieChartHolder
import org.ixnozo.blackboard.android.features.message.receipt.viewholder.ReadMemberHolder
import org.ixnozo.blackboard.android.ui.widget.PieChartView

class ReadMsgReceiptAdapter(
        private val showDetails: Boolean,
        private val messageClassroomId: String,
        private val messageSender: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        /**
         * These constants share their values with the literals 10002 and 999 used below, so all
         * four must stay different.
         */
        private const val KEY_VIEW_TYPE_PIE_CHART = 1000
        private const val KEY_VIEW_TYPE_MSG_READ_ITEM = 1001
    }

    /**
     * Each listener is handed to a holder only when the holder is constructed; setting one later
     * does not reach holders that already exist.
     */
    private var listener: ItemClickListener<MsgPieChartData>? = null
    private var clickListener: ReadMsgClickListener? = null
    private var pieChartListener: PieChartView.ConditionChangedListener? = null

    /**
     * This is lateinit and is assigned only in setData, which is also the only way rows get into
     * dataList. So no chart holder can be created before it holds a value.
     */
    private lateinit var msgPieChartData: MsgPieChartData
    private val dataList = ArrayList<Any>()
    private val unreadCountData = MutableLiveData<Int>()

    /**
     * Gives callers read-only access to the unread count while this class keeps the mutable
     * holder.
     */
    val unreadCount: LiveData<Int>
        get() = unreadCountData


    fun setListener(listener: ItemClickListener<MsgPieChartData>) {
        this.listener = listener
    }

    fun setClickListener(listener: ReadMsgClickListener) {
        this.clickListener = listener
    }

    fun setPieChartListener(listener: PieChartView.ConditionChangedListener) {
        this.pieChartListener = listener
    }

    /**
     * For example, two receipts produce [chart, r1, r2] and four rows. An empty list produces
     * [chart, "USER_EMPTY"], so the chart still shows above the empty-state view.
     */
    fun setData(pieChartData: MsgPieChartData, list: ArrayList<ReadMsg>) {
        this.msgPieChartData = pieChartData
        dataList.clear()
        dataList.add(pieChartData)
        if (list.isNotEmpty()) {
            dataList.addAll(list)
        } else {
            // placeholder entry that shows the empty view
            dataList.add("USER_EMPTY")
        }
        notifyDataSetChanged()
    }

    /**
     * The entry's type decides the row type: MsgPieChartData gives 1000, ReadMsg gives 1001, the
     * "USER_EMPTY" marker gives 10002 and anything else gives 999.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        return if (item is MsgPieChartData) {
            KEY_VIEW_TYPE_PIE_CHART
        } else if (item is ReadMsg) {
            KEY_VIEW_TYPE_MSG_READ_ITEM
        } else if (item is String && item == "USER_EMPTY") {
            10002
        } else {
            999
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The chart holder gets showDetails and a fixed selected position of 0, because this
            // adapter has no selection setter.
            KEY_VIEW_TYPE_PIE_CHART -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_msg_pie_chart_view, parent, false)
                PieChartHolder(
                        itemView,
                        showDetails,
                        listener,
                        0,
                        msgPieChartData,
                        pieChartListener)
            }
            // showDetails, messageClassroomId and the nullable messageSender are fixed at
            // construction, so every member row built by this adapter shares them.
            KEY_VIEW_TYPE_MSG_READ_ITEM -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.msg_read_item, parent, false)
                ReadMemberHolder(
                        itemView,
                        showDetails,
                        messageClassroomId,
                        messageSender,
                        clickListener)
            }
            10002 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_empty_view_item, parent, false)
                val tips = parent.context.getString(R.string.empty_content_tips)
                BlankFillViewHolder(itemView, tips, R.drawable.img_80px_document)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(itemView)
            }
        }
    }

    /**
     * Only member rows are rebound, through bindBean. The chart and empty rows keep what they
     * received at construction.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            KEY_VIEW_TYPE_MSG_READ_ITEM -> (holder as ReadMemberHolder).apply {
                val item = dataList[position] as ReadMsg
                bindBean(item)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * clickListener is forwarded to every ReadMemberHolder. Each callback receives the row's view,
     * its position and its ReadMsg item.
     */
    interface ReadMsgClickListener {
        fun onItemClick(view: View, position: Int, item: ReadMsg)
        fun onItemLongClick(view: View, position: Int, item: ReadMsg)
        fun onItemDoubleClick(view: View, position: Int, item: ReadMsg)
        fun onItemSwipe(view: View, position: Int, item: ReadMsg)
        fun onItemHold(view: View, position: Int, item: ReadMsg)
    }

}
