/*
 * Shows students separated by divider rows. setStudents interleaves Student entries with an Int
 * marker equal to ITEM_TYPE_DIVIDER. getItemViewType maps each entry to the student, divider or
 * fallback type, and only student rows are bound with data. The click listener from the
 * constructor goes to every student holder.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ixravel.logic.model.classroom.Student
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.holder.StudentViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

class StudentListAdapter(private val listener: OnStudentClickListener) : RecyclerView.Adapter<ViewHolder>() {
    companion object {
        private const val ITEM_TYPE_DIVIDER = 1004
        private const val ITEM_TYPE_STUDENT = 1002
    }
    private val data: ArrayList<Any> = arrayListOf()

    fun setStudents(students: List<Student>) {
        data.clear()
        students.forEach {
            data.add(it)
            // Placement compares each student with the last one by equality, and no divider
            // follows a student equal to the last. For example, three distinct students give five
            // entries: student, divider, student, divider, student. An empty list gives no rows,
            // and last() is never called.
            if (students.last() != it) {
                data.add(ITEM_TYPE_DIVIDER)
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is Int -> if (data[position] == ITEM_TYPE_DIVIDER) ITEM_TYPE_DIVIDER else 0x03E8
            is Student -> ITEM_TYPE_STUDENT
            else -> 0x03E8
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when(viewType) {
            ITEM_TYPE_STUDENT -> StudentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_class_search_student, parent, false), listener)
            ITEM_TYPE_DIVIDER -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_class_address_book_divider, parent, false))
            else -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false))
        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * Divider and fallback rows carry no data, so nothing is bound for them.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == ITEM_TYPE_STUDENT) {
            (holder as StudentViewHolder).bind(data[position] as Student)
        }
    }
    interface OnStudentClickListener {
        fun onStudentClick(student: Student)
    }
}
