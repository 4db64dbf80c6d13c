/*
 * Feeds a bottom-sheet list that mixes text options, Message entries and a trailing cancel row.
 * setData copies the caller's items and appends TYPE_CANCEL. getItemViewType picks a row type from
 * each item's class and value, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills only the rows that carry data. The two click listeners are handed to
 * holders when they are created.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.AdapterEmptyHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.NoticeMessageHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.TextViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

class NoticeBottomSheetAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_TITLE = 1000
        const val VIEW_TYPE_NORMAL = 1001
        const val VIEW_TYPE_CANCEL = 1002
        const val VIEW_TYPE_COLLECTION = 1003

        const val TYPE_CANCEL = "CANCEL"
    }

    /**
     * Read in onCreateViewHolder, so a listener set after holders exist does not reach those
     * holders.
     */
    private var itemClickListener: ItemClickListener<String>? = null
    private var cancelClickListener: ItemClickListener<String>? = null
    private val items = ArrayList<Any>()

    fun setItemClickListener(listener: ItemClickListener<String>) {
        this.itemClickListener = listener
    }

    fun setCancelClickListener(listener: ItemClickListener<String>) {
        this.cancelClickListener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<Any>) {
        items.clear()
        items.addAll(list)
        // The cancel row is always last; an empty list gives a sheet with only that row.
        items.add(TYPE_CANCEL)
        notifyDataSetChanged()
    }

    /**
     * Example: setData(listOf("Edit", message, 5)) yields the items "Edit", message, 5, "CANCEL"
     * and the types 1001, 1003, 1000, 1002. A caller string equal to "CANCEL" also becomes a
     * cancel row.
     */
    override fun getItemViewType(position: Int): Int {
        return when(val item = items[position]) {
            is String -> {
                if (items[position] == TYPE_CANCEL) {
                    VIEW_TYPE_CANCEL
                } else {
                    VIEW_TYPE_NORMAL
                }
            }

            is Message -> VIEW_TYPE_COLLECTION
            else -> VIEW_TYPE_TITLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            VIEW_TYPE_NORMAL -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_list_bottom_sheet_dialog, parent, false
                )
                TextViewHolder(view, itemClickListener)
            }

            VIEW_TYPE_CANCEL -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_list_cancel_bottom_sheet_dialog, parent, false
                )
                AdapterEmptyHolder(view, cancelClickListener)
            }

            VIEW_TYPE_COLLECTION -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_list_title_bottom_sheet_dialog, parent, false
                )
                NoticeMessageHolder(view)
            }

            else -> {
                // Any item that is neither a String nor a Message gets the empty layout.
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_empty, parent, false
                )
                EmptyViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Cancel rows and other rows need no per-position binding; the cancel holder got its
        // listener at creation.
        when(getItemViewType(position)) {
            VIEW_TYPE_NORMAL -> (holder as TextViewHolder).bind(items[position] as String)
            VIEW_TYPE_COLLECTION -> (holder as NoticeMessageHolder).bind(items[position] as Message)
        }
    }

}
