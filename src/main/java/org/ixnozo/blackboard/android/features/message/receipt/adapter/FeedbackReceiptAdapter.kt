/*
 * Shows a feedback receipt screen as a RecyclerView list: one pie chart row, then one row per
 * FeedbackUser, or a single empty-state row when there are no users. setData rebuilds the
 * mixed-type dataList, getItemViewType maps each entry's runtime type to a view type, and
 * onCreateViewHolder turns that view type into the matching holder. Role flags, the classroom id,
 * the selected position and the listeners are copied into each holder when it is created. Only
 * user rows receive data again in onBindViewHolder.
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
import org.ixnozo.blackboard.android.features.message.homework.viewholder.BlankFillViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.receipt.stats.MsgPieChartData
import org.ixnozo.blackboard.android.features.message.receipt.viewholder.PieChartHolder
import org.ixnozo.blackboard.android.features.message.receipt.viewholder.ReceiptViewHolder
import org.ixnozo.blackboard.android.model.FeedbackUser
import org.ixnozo.blackboard.android.ui.widget.PieChartView

class FeedbackReceiptAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    companion object {
        /**
         * 1000 and 1001 name the chart and user rows; the empty-state row uses the bare literal
         * 10002 and any other entry gets 999, so these four values must stay distinct.
         */
        private const val KEY_VIEW_TYPE_PIE_CHART = 1000
        private const val KEY_VIEW_TYPE_FEEDBACK_READ_ITEM = 1001
    }

    /**
     * Listeners and selectedPosition are passed to holders only when they are built, so a setter
     * called later affects only holders created after it.
     */
    private var clickListener: FeedbackClickListener? = null
    private var pieChartListener: PieChartView.ConditionChangedListener? = null

    private var listener: ItemClickListener<MsgPieChartData>? = null
    private lateinit var msgPieChartData: MsgPieChartData

    private var showDetails  :Boolean =false

    /**
     * -1 is the default when no position was set; it is read only when the pie chart holder is
     * created.
     */
    private var selectedPosition = -1
    private val unreadCountData = MutableLiveData<Int>()
    /**
     * Assigned only by the secondary constructors. If the adapter is built with the no-argument
     * constructor, creating a user row reads it while still unset and throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var messageClassroomId: String
    private var isTeacher = false
    private var isStudent = false
    private var isAnonymous = false
    private var isRead = false
    private var count = 0

    /**
     * Index 0 is always the MsgPieChartData, followed by either the FeedbackUser entries or the
     * single "USER_EMPTY" string.
     */
    private val dataList = ArrayList<Any>()

    constructor()

    constructor(
            messageClassroomId: String,
            isTeacher: Boolean,
            isStudent: Boolean,
            isAnonymous: Boolean,
            isRead: Boolean,
            count: Int
    ) : this() {
        this.messageClassroomId = messageClassroomId
        this.isTeacher = isTeacher
        this.isStudent = isStudent
        this.isAnonymous = isAnonymous
        this.isRead = isRead
        this.count = count
    }

    /**
     * Same as the six-argument constructor, with isStudent fixed to false.
     */
    constructor(
            messageClassroomId: String,
            isTeacher: Boolean,
            isAnonymous: Boolean,
            isRead: Boolean,
            count: Int
    ) : this(messageClassroomId, isTeacher, false, isAnonymous, isRead, count)


    fun getUnreadCountData(): LiveData<Int> {
        return unreadCountData
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun setListener(listener: ItemClickListener<MsgPieChartData>) {
        this.listener = listener
    }

    fun setClickListener(listener: FeedbackClickListener) {
        this.clickListener = listener
    }

    fun setPieChartListener(listener: PieChartView.ConditionChangedListener) {
        this.pieChartListener = listener
    }

    /**
     * For example, three users give [chart, u1, u2, u3], a count of 4 and view types 1000, 1001,
     * 1001, 1001. An empty list gives [chart, "USER_EMPTY"] and view types 1000, 10002.
     */
    fun setData(pieChartData: MsgPieChartData, userList: List<FeedbackUser>,showDetails: Boolean) {
        this.msgPieChartData = pieChartData
        dataList.clear()
        dataList.add(pieChartData)
        if (userList.isNotEmpty()) {
            dataList.addAll(userList)
        } else {
            // placeholder entry that shows the empty view
            dataList.add("USER_EMPTY")
        }
        // This is stored before notifyDataSetChanged, so the rebinding it triggers passes the new
        // flag to every user row.
        this.showDetails=showDetails
        notifyDataSetChanged()
    }

    /**
     * Chosen by the runtime type of the entry, so the order of dataList alone decides the layout
     * of each row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        return if (item is MsgPieChartData) {
            KEY_VIEW_TYPE_PIE_CHART
        } else if (item is FeedbackUser) {
            KEY_VIEW_TYPE_FEEDBACK_READ_ITEM
        } else if (item is String && item == "USER_EMPTY") {
            10002
        } else {
            999
        }
    }

    /**
     * msgPieChartData is lateinit, but rows enter dataList only through setData, which assigns it
     * first. It is therefore set by the time a chart holder is built.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            KEY_VIEW_TYPE_PIE_CHART -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_msg_pie_chart_view, parent, false)
                PieChartHolder(
                        itemView,
                        isTeacher,
                        listener,
                        selectedPosition,
                        msgPieChartData,
                        pieChartListener)
            }
            KEY_VIEW_TYPE_FEEDBACK_READ_ITEM -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.msg_read_list_item, parent, false)
                ReceiptViewHolder(
                        itemView,
                        isTeacher,
                        messageClassroomId,
                        isAnonymous,
                        isStudent,
                        isRead,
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
     * Only user rows are bound here. The chart row and the empty-state row get everything they
     * need in their constructors.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            KEY_VIEW_TYPE_FEEDBACK_READ_ITEM -> (holder as ReceiptViewHolder).apply {
                bind(dataList[position] as FeedbackUser,showDetails)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    interface FeedbackClickListener {
        fun onItemClick(view: View, position: Int, item: FeedbackUser)
        fun onItemLongClick(view: View, position: Int, item: FeedbackUser)
        fun onItemDoubleClick(view: View, position: Int, item: FeedbackUser)
    }
}
