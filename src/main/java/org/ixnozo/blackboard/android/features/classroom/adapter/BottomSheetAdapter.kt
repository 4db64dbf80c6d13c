/*
 * Shows a bottom-sheet list of member-remind rows followed by a cancel row, with any other entry
 * drawn as an empty placeholder row. setData copies the caller's list and appends the "CANCEL"
 * marker string. getItemViewType maps each entry to one of the three type constants by its runtime
 * type and value, and onCreateViewHolder picks the layout and holder for that type. Both callbacks
 * are read only when holders are created, so setting them after the first rows are built does not
 * reach those holders.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.classroom.adapter.holder.MessageRemindViewHolder
import org.ixnozo.blackboard.android.features.message.common.model.MemberRemind
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.AdapterEmptyHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

class BottomSheetAdapter : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        const val ITEM_TYPE_TEXT = 0x03E8
        const val ITEM_TYPE_MEMBER = 0x03E9
        const val ITEM_TYPE_CANCEL = 0x03EB
    }

    /**
     * Passed to each MessageRemindViewHolder when it is created; if it is still null then, the row
     * is built without a click callback.
     */
    private var memberRemindCallback: ItemClickListener<MemberRemind>? = null
    private var cancelCallback: ItemClickListener<String>? = null

    fun setMemberRemindCallback(callback: ItemClickListener<MemberRemind>?) {
        memberRemindCallback = callback
    }

    fun setCancelCallback(callback: ItemClickListener<String>?) {
        cancelCallback = callback
    }

    private val data = ArrayList<Any?>()

    /**
     * The cancel marker is always appended last. Two MemberRemind entries give three rows, the
     * last being cancel, and an empty list still gives the cancel row alone.
     */
    fun setData(list: List<Any?>) {
        data.clear()
        data.addAll(list)
        data.add("CANCEL")
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when(data[position]) {
            is MemberRemind -> ITEM_TYPE_MEMBER
            is String -> {
                // A String entry becomes the cancel row only if it equals the marker appended by
                // setData; any other String, and any entry that is neither String nor
                // MemberRemind, becomes a placeholder row.
                when(data[position]) {
                    "CANCEL" -> ITEM_TYPE_CANCEL
                    else -> ITEM_TYPE_TEXT
                }
            }
            else -> ITEM_TYPE_TEXT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when(viewType) {
            ITEM_TYPE_MEMBER -> MessageRemindViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_bottom_sheet_dialog, parent, false), memberRemindCallback)
            ITEM_TYPE_CANCEL -> AdapterEmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_cancel_bottom_sheet_dialog, parent, false), cancelCallback)
            else -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false))
        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * Only member rows receive data here; the cancel and placeholder holders show their inflated
     * layout as it is.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == ITEM_TYPE_MEMBER) {
            (holder as MessageRemindViewHolder).bind(data[position] as MemberRemind)
        }

    }


}
