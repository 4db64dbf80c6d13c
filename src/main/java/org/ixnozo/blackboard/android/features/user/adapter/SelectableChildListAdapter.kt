/*
 * Shows students as single-choice rows, or one empty-state row when there are none. Holders report
 * taps through the adapter's own SelectionListener, which records the tapped position and requests
 * a full rebind. During binding each holder is given selectedPosition before its Student, so every
 * row sees the same current selection. getSelectedPosition exposes that index to the caller.
 */
package org.ixnozo.blackboard.android.features.user.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.classroom.Student
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.user.adapter.holder.ChildSelectHolder

class SelectableChildListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<Any>()
    /**
     * Starts at 0, so the first student counts as selected before any tap, and setStudents does
     * not reset it.
     */
    private var selectedPosition: Int = 0
    private var selectionListener: SelectionListener = object : SelectionListener {
        override fun onSelected(position: Int) {
            // notifyDataSetChanged only schedules the rebind for the next layout pass, so
            // selectedPosition, assigned on the next line, is already updated when
            // onBindViewHolder runs.
            notifyDataSetChanged()
            selectedPosition = position
        }
    }

    fun setStudents(list: ArrayList<Student>) {
        items.clear()
        if (!list.isEmpty()) {
            items.addAll(list)
        } else {
            //没有孩子
            items.add("CHILDREN_EMPTY")
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position] is Student) {
            TYPE_CHILD
        } else TYPE_EMPTY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than TYPE_CHILD gets the empty layout.
        if (viewType != TYPE_CHILD) {
            val emptyView = LayoutInflater.from(parent.context).inflate(R.layout.my_child_list_empty, parent, false)
            return EmptyViewHolder(emptyView)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_child_information, parent, false)
        return ChildSelectHolder(view, selectionListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == TYPE_CHILD) {
            val childHolder = holder as ChildSelectHolder
            // The selection is pushed on every bind, so a recycled holder receives the current
            // index and not the one it was last bound with.
            childHolder.setSelectedPosition(selectedPosition)
            childHolder.bind(items[position] as Student)
        }
    }

    /**
     * When only the empty row is shown this still returns the stored value, 0 by default, which
     * does not point at any student.
     */
    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    interface SelectionListener {
        /**
         * Called when an item is selected.
         * @param position selected position
         */
        fun onSelected(position: Int)
    }

    companion object {
        private const val TYPE_CHILD = 1001
        private const val TYPE_EMPTY = 999
    }
}
