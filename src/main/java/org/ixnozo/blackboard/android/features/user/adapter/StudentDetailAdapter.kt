/*
 * Builds a student detail page as one mixed list: the student header at position 0, then
 * relationship users, then, once classrooms are added, a title string followed by Classroom rows.
 * setDetail resets everything and fills the header and users, and addClassrooms appends the
 * classroom section. It must therefore run after setDetail, which would otherwise wipe the
 * section. getItemViewType picks a holder from the runtime type of each entry. The users and
 * classrooms lists keep section sizes that onBindViewHolder uses to compute a flag per row.
 * DetailListener goes only to the header holder, which is kept for getTopHolder.
 */
package org.ixnozo.blackboard.android.features.user.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.common.module.region.DensityUtils
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.http.response.StudentDetailResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User
import com.ixravel.logic.model.classroom.Student
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.user.adapter.holder.ClassroomHolder
import org.ixnozo.blackboard.android.features.user.adapter.holder.RelationshipHolder
import org.ixnozo.blackboard.android.features.user.adapter.holder.StudentInfoHolder
import org.ixnozo.blackboard.android.features.user.adapter.holder.TitleHolder

class StudentDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: DetailListener? = null
    private val items = ArrayList<Any>()
    /**
     * Holds the most recently created header holder; it stays null until the RecyclerView first
     * creates the header row.
     */
    private var topHolder: StudentInfoHolder? = null
    private var users = ArrayList<User>()
    private var classrooms = ArrayList<Classroom>()
    fun setListener(listener: DetailListener) {
        this.listener = listener
    }

    fun setDetail(studentDetailResponse: StudentDetailResponse) {
        items.clear()
        users.clear()
        classrooms.clear()

        val student = studentDetailResponse.student
        // The relation is copied onto the student so the header holder can read everything from
        // the Student it is bound with.
        student.relation = studentDetailResponse.relation
        items.add(student)
        // For any role other than STUDENT, the viewer's own entry is dropped, so the relationship
        // rows list only the other users.
        if (Myself.get().role !== User.Role.STUDENT) {
            // The current user is not listed among the relations
            val user = studentDetailResponse.userList.firstOrNull { it.id == Myself.get().userId }
            studentDetailResponse.userList.remove(user)
        }
        users.addAll(studentDetailResponse.userList)
        items.addAll(studentDetailResponse.userList)

        notifyDataSetChanged()
    }

    /**
     * An empty list adds nothing, not even the title. Each non-empty call appends another title
     * and section, and classrooms keeps growing until the next setDetail.
     */
    fun addClassrooms(list: List<Classroom>) {
        if (!list.isEmpty()) {
            // The title is stored as a String, which getItemViewType maps to TYPE_TITLE.
            items.add(DensityUtils.getString(R.string.classroom_list))
            classrooms.addAll(list)
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item is User) {
            return TYPE_RELATIONSHIP
        } else if (item is Classroom) {
            return TYPE_CLASSROOM
        } else if (item is Student) {
            return TYPE_STUDENT_HEADER
        } else if (item is String) {
            return TYPE_TITLE
        }
        // Any other entry type falls through to the empty layout.
        return TYPE_EMPTY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_STUDENT_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_child_detail_top, parent, false)
                // The listener is captured here, so setListener has to be called before the header
                // row is created to reach this holder.
                topHolder = StudentInfoHolder(view, listener)
                return topHolder as StudentInfoHolder
            }
            TYPE_TITLE -> {
                val titleView = LayoutInflater.from(parent.context).inflate(R.layout.item_child_detail_title, parent, false)
                return TitleHolder(titleView)
            }
            TYPE_CLASSROOM -> {
                val classView = LayoutInflater.from(parent.context).inflate(R.layout.item_child_detail_classroom, parent, false)
                return ClassroomHolder(classView)
            }
            TYPE_RELATIONSHIP -> {
                val relationView = LayoutInflater.from(parent.context).inflate(R.layout.item_child_detail_relationship, parent, false)
                return RelationshipHolder(relationView)
            }
            else -> {
                val emptyView = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                return EmptyViewHolder(emptyView)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        // TYPE_EMPTY rows are created but never bound.
        when (type) {
            TYPE_STUDENT_HEADER -> {
                val headerHolder = holder as StudentInfoHolder
                headerHolder.bind(items[position] as Student)
            }
            TYPE_TITLE -> {
                val titleHolder = holder as TitleHolder
                titleHolder.bind(items[position] as String)
            }
            TYPE_CLASSROOM -> {
                val classroomHolder = holder as ClassroomHolder
                // Example: with 2 users and 3 classrooms, the title sits at 3 and the classrooms
                // at 4 to 6, and the limit is 3 + 2 + 2 = 7.
                classroomHolder.bind(items[position] as Classroom, position < classrooms.size + 2 + users.size)
            }
            TYPE_RELATIONSHIP -> {
                val relation = holder as RelationshipHolder
                // Relationship rows sit at positions 1 to users.size; with 2 users that is 1 and
                // 2, against a limit of 3.
                relation.bind(items[position] as User, position < users.size + 1)
            }
        }
    }

    interface DetailListener {
        fun onHeaderClick()
        fun onRelationshipClick()
        fun onClassroomClick()
        fun onUnbindClick()
        fun onFirstAction()
        fun onSecondAction()
        fun onThirdAction()
        fun onFourthAction()
    }

    companion object {
        private const val TYPE_STUDENT_HEADER = 1000
        private const val TYPE_RELATIONSHIP = 1001
        private const val TYPE_CLASSROOM = 1002
        private const val TYPE_TITLE = 1003
        private const val TYPE_EMPTY = 999
    }

    /**
     * Returns null until the header row has been created, and after a recreation it returns the
     * newer holder.
     */
    fun getTopHolder(): StudentInfoHolder? {
        return topHolder
    }
}
