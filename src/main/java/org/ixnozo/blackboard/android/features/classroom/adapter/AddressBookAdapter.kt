/*
 * Flattens classroom members into one RecyclerView list of mixed objects and picks a row layout
 * from each object's runtime type. The setters rebuild the items list and add String headers, User
 * teachers, Student rows, Parent-wrapped parent users and the ITEM_TYPE_VIEW_DIVIDER Int as a
 * separator marker. getItemViewType maps each object to a view type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder casts the object back and passes it to the holder with
 * the activity, role, classroom id and listener.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User
import com.ixravel.logic.model.classroom.Student
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.holder.MemberViewHolder
import org.ixnozo.blackboard.android.features.classroom.adapter.holder.StudentViewHolder2
import org.ixnozo.blackboard.android.features.classroom.adapter.holder.TitleViewHolder2
import org.ixnozo.blackboard.android.features.classroom.adapter.holder.UserViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

class AddressBookAdapter(private val activity: Activity,
                         private val selfRole: Classroom.Role,
                         private val classroomId: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    private var showHeaders = false
    /**
     * Entries can be String, User, Student, Parent or Int, and getItemViewType tells them apart by
     * type.
     */
    private var items = ArrayList<Any>()
    private var listener: ActionListener? = null
    fun setActionListener(listener: ActionListener?) {
        this.listener = listener
    }

    fun setTeachers(teachers: List<User>) {
        showHeaders = false
        items.clear()
        for (teacher in teachers) {
            items.add(teacher)
            // A divider goes after every teacher except the last, so [A, B, C] becomes A, divider,
            // B, divider, C. The check uses equality with last(), so an entry equal to the last
            // one also gets no divider.
            if (teachers.last() != teacher)
                items.add(ITEM_TYPE_VIEW_DIVIDER)
        }
        notifyDataSetChanged()
    }

    fun setStudents(students: List<Student>) {
        showHeaders = false
        items.clear()
        for (student in students) {
            items.add(student)
            // Each student's parents follow that student directly and come before the divider. For
            // example, a student with two parents yields student, parent, parent, divider.
            student.parents?.let {
                for (parent in it) {
                    // Parent users are wrapped so that getItemViewType sends them to the parent
                    // layout whatever their classroomRole is.
                    items.add(Parent(parent))
                }
            }

            if (students.last() != student)
                items.add(ITEM_TYPE_VIEW_DIVIDER)
        }
        notifyDataSetChanged()
    }

    fun setTeachersAndStudents(teachers: List<User>, students: List<Student>) {
        showHeaders = true
        items.clear()

        // A header is added only when its section has members, so an empty list gets no dangling
        // title.
        if (teachers.isNotEmpty())
            items.add(activity.getString(R.string.teacher))
        for (teacher in teachers) {
            items.add(teacher)
            if (teachers.last() != teacher)
                items.add(ITEM_TYPE_VIEW_DIVIDER)
        }

        if (students.isNotEmpty())
            items.add(activity.getString(R.string.student))
        for (student in students) {
            items.add(student)
            student.parents?.let {
                for (parent in it) {
                    items.add(Parent(parent))
                }
            }

            if (students.last() != student)
                items.add(ITEM_TYPE_VIEW_DIVIDER)
        }

        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is String -> ITEM_TYPE_VIEW_TITLE
            is Student -> ITEM_TYPE_VIEW_STUDENT
            is User -> when (item.classroomRole) {
                Classroom.Role.MANAGER,
                Classroom.Role.ADMIN,
                -> ITEM_TYPE_VIEW_TEACHER
                else -> ITEM_TYPE_VIEW_PARENT
            }
            is Parent -> ITEM_TYPE_VIEW_PARENT
            is Int -> {
                // Only the divider marker Int maps to the divider view. Any other Int, or an
                // unknown type, falls back to the empty layout.
                if (item == ITEM_TYPE_VIEW_DIVIDER)
                    ITEM_TYPE_VIEW_DIVIDER
                else
                    ITEM_TYPE_VIEW_EMPTY
            }
            else -> ITEM_TYPE_VIEW_EMPTY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Divider rows reuse EmptyViewHolder with a divider layout, and onBindViewHolder binds
            // nothing for them.
            ITEM_TYPE_VIEW_DIVIDER -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_class_address_book_divider, parent, false))
            ITEM_TYPE_VIEW_TITLE -> TitleViewHolder2(LayoutInflater.from(parent.context).inflate(R.layout.item_class_address_book_title, parent, false))
            ITEM_TYPE_VIEW_TEACHER -> {
                UserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_class_address_book_teacher, parent, false))
            }
            ITEM_TYPE_VIEW_STUDENT -> StudentViewHolder2(LayoutInflater.from(parent.context).inflate(R.layout.item_class_address_book_student, parent, false))
            ITEM_TYPE_VIEW_PARENT -> MemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_class_address_book_parent, parent, false))

            else -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_TYPE_VIEW_TITLE -> {
                (holder as TitleViewHolder2).setTitle(items[position] as String)
            }
            ITEM_TYPE_VIEW_TEACHER -> {
                (holder as UserViewHolder).bind((items[position] as User), activity, selfRole, classroomId, listener)
            }
            ITEM_TYPE_VIEW_STUDENT -> {
                (holder as StudentViewHolder2).bind((items[position] as Student), classroomId, selfRole, listener)
            }
            ITEM_TYPE_VIEW_PARENT -> {
                (holder as MemberViewHolder).bind(items[position].let { if (it is Parent) it.u else it as User }, activity, selfRole, classroomId,
                        listener)
            }
        }
    }

    /**
     * Passed to every bound holder so that a member row can report an action back to the adapter's
     * owner.
     */
    interface ActionListener {
        fun onAction()
    }

    companion object {
        /**
         * These ids are view types, but ITEM_TYPE_VIEW_DIVIDER is also stored in items as the
         * separator marker. Changing its value therefore changes both uses.
         */
        private const val ITEM_TYPE_VIEW_TEACHER = 1001
        private const val ITEM_TYPE_VIEW_STUDENT = 1002
        private const val ITEM_TYPE_VIEW_PARENT = 1003
        private const val ITEM_TYPE_VIEW_DIVIDER = 1004
        private const val ITEM_TYPE_VIEW_TITLE = 1005
        private const val ITEM_TYPE_VIEW_EMPTY = 1000
    }

    class Parent(val u: User)
}
