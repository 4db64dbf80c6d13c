/*
 * Shows student search results and records which students the user changed. Each click flips the
 * student's isSelected flag and adds the student to selectedStudents or unselectedStudents. A
 * per-id click count removes the student from both sets after every even-numbered click. As a
 * result, the sets hold only students whose flag now differs from its state before their first
 * click.
 */
package org.ixnozo.blackboard.android.features.classroom.contact.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.contact.holder.SearchResultViewHolder
import org.ixnozo.blackboard.android.features.classroom.model.StudentForSearch
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

class StudentSearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The owner reads these sets; setStudents clears neither these sets nor clickCounts, so
     * tracking carries across result lists.
     */
    val selectedStudents: HashSet<StudentForSearch> = HashSet()
    val unselectedStudents: HashSet<StudentForSearch> = HashSet()

    private var students: ArrayList<StudentForSearch> = ArrayList()
    private val clickCounts = HashMap<String, Int>()

    fun setStudents(newList: ArrayList<StudentForSearch>) {
        students = newList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_contact_search, parent, false)
                SearchResultViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int = students.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (getItemViewType(position)) {
            1 -> {
                val item = students[position]
                (holder as SearchResultViewHolder).bind(item, object : OnStudentClickListener {
                    override fun onStudentClick(student: StudentForSearch) {
                        if (student.isSelected) {
                            unselectedStudents.add(student)
                            student.isSelected = false
                        } else {
                            selectedStudents.add(student)
                            student.isSelected = true
                        }
                        // This redraws every row with the new flag before the sets are pruned
                        // below.
                        notifyDataSetChanged()
                        // Example for a student who starts unselected: click 1 sets the flag, adds
                        // the student to selectedStudents and stores count 1. Click 2 clears the
                        // flag, adds the student to unselectedStudents and stores 2. The even
                        // count then removes the student from both sets, leaving no net change.
                        val count = clickCounts[student.id]
                        clickCounts[student.id] = if (count != null) {
                            count + 1
                        } else {
                            1
                        }
                        if (count != null && (count + 1) % 2 == 0) {
                            selectedStudents.remove(student)
                            unselectedStudents.remove(student)
                        }
                    }
                })
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    interface OnStudentClickListener {
        fun onStudentClick(student: StudentForSearch)
    }
}
