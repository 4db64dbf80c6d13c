/*
 * Feeds a RecyclerView with one row per ResultJoinItem, or with a single placeholder row when the
 * list is empty. setData fills dataList and stores the blank-fill listener. getItemViewType then
 * maps each entry to a view type, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder binds only the result rows. Holders get their listeners when they are created,
 * so setOnItemClickListener and setData must run before rows are laid out.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.oralcalculation.ResultJoinItem
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.BlankFillViewHolder
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.OralResultViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView

class JoinItemAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val NORMAL_ITEM = 1001
        private const val  USER_EMPTY = 10002

        private const val  UNKNOWN_TYPE = 999
    }

    /**
     * Holds ResultJoinItem entries or the single "USER_EMPTY" marker string, which is why its
     * element type is Any.
     */
    private val dataList = ArrayList<Any>()

    private var itemClickListener: JoinItemClickListener? = null

    /**
     * Assigned only in setData. onCreateViewHolder reads it for the placeholder row, and that row
     * can only exist after setData has run.
     */
    private lateinit var  blankFillClickListener: BlankFillView.BlankFillClickListener

    fun setData(itemList: List<ResultJoinItem>, onBlankFillViewClick: BlankFillView.BlankFillClickListener) {
        dataList.clear()
        blankFillClickListener = onBlankFillViewClick
        if (itemList.isNotEmpty()) {
            dataList.addAll(itemList)
        }else{
            // An empty list still yields one row: dataList becomes ["USER_EMPTY"], getItemCount
            // returns 1, and position 0 maps to USER_EMPTY (10002).
            dataList.add("USER_EMPTY")
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = dataList[position]) {
            is ResultJoinItem -> NORMAL_ITEM
            is String -> if (item == "USER_EMPTY") USER_EMPTY else UNKNOWN_TYPE
            else -> UNKNOWN_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            NORMAL_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_oral_calculation_member, parent, false)
                // The listener reference is handed to the holder here, so a listener set after
                // this holder is created does not reach it.
                OralResultViewHolder(view, itemClickListener)
            }
            USER_EMPTY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_empty_view_item, parent, false)
                // The placeholder gets its text, image, button label and click handler at
                // creation, so onBindViewHolder never has to bind it.
                BlankFillViewHolder(view, parent.context.getString(
                    R.string.not_commit_exercise), R.drawable.img_80px_document,parent.context.getString(R.string.common_commit),blankFillClickListener)
            }
            else -> {
                // Used for any type other than the two above. setData only ever adds
                // ResultJoinItem entries or the marker.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 设置 RecyclerView 项的数据
        if (getItemViewType(position) == NORMAL_ITEM) {
            // The cast matches the type check on the same position. Placeholder and fallback
            // holders are left unbound.
            val resultHolder = holder as OralResultViewHolder
            val element = dataList[position] as ResultJoinItem
            resultHolder.bind(element)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * 设置答题Item点击回调
     */
    fun setOnItemClickListener(onItemClickListener: JoinItemClickListener) {
        itemClickListener = onItemClickListener
    }

    interface JoinItemClickListener {
        /**
         * 答题Item点击回调
         * @param position item position
         */
        fun onItemClick(position: Int)

    }
}
