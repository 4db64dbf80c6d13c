/*
 * Shows one row per ResultView in a RecyclerView, or a single hint row saying no one has committed
 * when the list is empty. setData replaces dataList, and getItemViewType maps each entry to a view
 * type. onCreateViewHolder then builds the holder, and onBindViewHolder binds only the result
 * rows. The click listener is handed to each result holder when it is created, so
 * setOnItemClickListener must be called before rows are laid out to take effect.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.oralcalculation.ResultView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.adapter.holder.EmptyHintViewHolder
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.OralExerciseViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

class ResultViewAdapter(private val exerciseId: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val NORMAL_ITEM = 1001
        private const val USER_EMPTY = 10002

        private const val UNKNOWN_TYPE = 999
    }

    /**
     * Mixes ResultView entries with the "USER_EMPTY" marker string, so the element type is Any.
     */
    private val dataList = ArrayList<Any>()

    private var itemClickListener: ResultItemClickListener? = null

    fun setData(joinList: ArrayList<ResultView>) {
        dataList.clear()
        if(joinList.size !=0){
            dataList.addAll(joinList)
        }else{
            // For example, an empty joinList leaves dataList as ["USER_EMPTY"], so getItemCount is
            // 1 and that row uses type 10002.
            dataList.add("USER_EMPTY")
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = dataList[position]) {
            is ResultView -> NORMAL_ITEM
            is String -> if (item == "USER_EMPTY") USER_EMPTY else UNKNOWN_TYPE
            else -> UNKNOWN_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            NORMAL_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_oral_calculation_has_commit, parent, false)
                // The listener reference is copied into the holder at creation, and a later
                // setOnItemClickListener call does not update existing holders.
                OralExerciseViewHolder(view, itemClickListener)
            }
            USER_EMPTY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_empty_view_item, parent, false)
                // The hint holder gets its text and image at creation and is never bound
                // afterwards.
                EmptyHintViewHolder(view, parent.context.getString(
                    R.string.empty_no_one_commit_oral_calculation), R.drawable.img_80px_result)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 设置 RecyclerView 项的数据
        if (getItemViewType(position) == NORMAL_ITEM) {
            // The cast matches the type check on the same position, and other holder kinds are
            // left unbound.
            val exerciseHolder = holder as OralExerciseViewHolder
            val element = dataList[position] as ResultView
            exerciseHolder.bind(element)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * 设置答题Item点击回调
     */
    fun setOnItemClickListener(itemClickListener: ResultItemClickListener) {
        this.itemClickListener = itemClickListener
    }


    interface ResultItemClickListener {
        /**
         * 答题Item点击回调
         * @param position item position
         */
        fun onItemClick(position: Int)

        fun onItemLongClick(position: Int)
    }

}
