/*
 * Builds a RecyclerView list for choosing classrooms and members. The list holds a search-bar row,
 * then the classrooms, with the members of one clicked classroom spliced in directly after it.
 * setData sorts each classroom's members in place and rebuilds the list. A classroom click sets
 * selectedClassroom and keyword, rebuilds the list, and reports the expanded row through
 * OnExpandListener. The selection list and map are passed by reference to the view holders. They
 * are handed back as the same objects through selectionCallback whenever memberClickListener
 * fires.
 */
package org.ixnozo.blackboard.android.features.classroom.contact.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.commons.ListSorter
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.RoomMember
import com.ixravel.logic.model.User
import java.text.Collator
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.BiCallback
import org.ixnozo.blackboard.android.features.classroom.contact.holder.ClassroomViewHolder
import org.ixnozo.blackboard.android.features.classroom.contact.holder.ClickableViewHolder
import org.ixnozo.blackboard.android.features.classroom.contact.holder.StudentViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

class ClassroomContactAdapter(private val viewMode: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Together with a non-empty keyword, marks the classroom whose members are shown beneath it;
     * it is also passed to every member row.
     */
    private var selectedClassroom: Classroom? = null

    private var selectionCallback: BiCallback<ArrayList<String>, HashMap<String, List<RoomMember>>>? = null
    private var searchClickListener: OnSearchClickListener? = null
    private var expandListener: OnExpandListener? = null

    /**
     * Holds mixed rows: the SEARCH_BAR marker, Classroom objects and member objects;
     * getItemViewType picks the row type from each row's runtime class.
     */
    private val displayList = ArrayList<Any>()

    private var classrooms: ArrayList<Classroom> = ArrayList()
    private var selectedClassIds: ArrayList<String> = ArrayList()
    private var selectedMembersMap: HashMap<String, List<RoomMember>> = HashMap()
    /**
     * Holds the expanded classroom's id, or is empty when no classroom is expanded; refreshList
     * splices members in only while it is non-empty.
     */
    private var keyword = ""

    fun setSelectionCallback(dataCallback: BiCallback<ArrayList<String>, HashMap<String, List<RoomMember>>>) {
        this.selectionCallback = dataCallback
    }

    fun setSearchClickListener(l: OnSearchClickListener) {
        this.searchClickListener = l
    }

    fun setExpandListener(l: OnExpandListener) {
        this.expandListener = l
    }

    /**
     * Stores the given collections themselves, not copies, so changes made later by the caller
     * show up here. Each classroom's members list is refilled in place in sorted order, which also
     * reorders the caller's Classroom objects.
     */
    fun setData(classroomList: ArrayList<Classroom>,
                selectClassId: ArrayList<String>,
                selectStudentInClassMap: HashMap<String, List<RoomMember>>
    ) {
        classrooms = classroomList
        selectedClassIds = selectClassId
        selectedMembersMap = selectStudentInClassMap

        // 排序学生
        for (index in classroomList.indices) {
            // classrooms must be assigned before this loop, because sortedMembersOf reads
            // classrooms[index] rather than classroomList.
            val members = sortedMembersOf(index)
            val roomMembers = classroomList[index].members
            roomMembers.clear()
            roomMembers.addAll(members)
        }

        refreshList()
    }

    /**
     * Example: with classrooms [A, B, C], B selected and a non-empty keyword, pos is 1. The rows
     * become SEARCH_BAR, A, B, B's members, C, and onExpand receives 2, which is B's row, because
     * the search bar takes row 0.
     */
    fun refreshList() {
        displayList.clear()
        displayList.add(SEARCH_BAR)
        val targetClassroom = selectedClassroom
        var pos = if (targetClassroom == null) -1 else classrooms.indexOf(targetClassroom)

        if (targetClassroom == null || !StringUtils.isNotEmpty(keyword)) {
            displayList.addAll(classrooms)
        } else if (pos < 0 || pos >= classrooms.size) {
            displayList.addAll(classrooms)
        } else {
            // The two subList views split the list right after the selected classroom, so its
            // members land directly below it.
            val frontClassroomList = classrooms.subList(0, pos + 1)
            val backClassroomList = classrooms.subList(pos + 1, classrooms.size)
            displayList.addAll(frontClassroomList)
            displayList.addAll(targetClassroom.members)
            if (backClassroomList.isNotEmpty()) {
                displayList.addAll(backClassroomList)
            }
        }

        notifyDataSetChanged()

        // These are the same conditions as above, so onExpand fires only when members were
        // actually spliced in.
        if (targetClassroom == null || !StringUtils.isNotEmpty(keyword)) return
        if (pos < 0 || pos >= classrooms.size) return
        expandListener?.onExpand(pos + 1)
    }

    /**
     * View types are 1 for the search bar, 2 for a classroom and 3 for a member; any other value,
     * including -1, gets an empty row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.click_search_view, parent, false)
                ClickableViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_contact_classroom, parent, false)
                ClassroomViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_contact_member, parent, false)
                StudentViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int = displayList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (getItemViewType(position)) {
            // A new click listener is set on every bind. It reports the view to EventDispatcher
            // before calling searchClickListener.
            1 -> {
                (holder as ClickableViewHolder).setOnItemClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        EventDispatcher.onViewClick(v)
                        searchClickListener?.onSearchClick()
                    }
                })
            }
            2 -> (holder as ClassroomViewHolder).bind(viewMode,
                    displayList[position] as Classroom,
                    selectedMembersMap,
                    selectedClassIds,
                    keyword,
                    classroomClickListener,
                    memberClickListener)
            // Member rows receive selectedClassroom as their classroom, since only that
            // classroom's members are spliced into the list.
            3 -> (holder as StudentViewHolder).bind(displayList[position] as RoomMember, selectedClassroom, selectedMembersMap, selectedClassIds, memberClickListener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val any = displayList[position]

        // Classroom is tested before User. Members are matched as User, so a row that is neither
        // gets -1. Only the exact SEARCH_BAR string gets type 1.
        return when (any) {
            is Classroom -> 2
            is User -> 3
            is String -> {
                if (any == SEARCH_BAR) {
                    1
                } else {
                    -1
                }
            }
            else -> -1
        }
    }

    /**
     * A null classroom collapses the list, because keyword becomes empty; a real classroom stores
     * its id as keyword, which enables expansion.
     */
    private var classroomClickListener = object : OnClassroomClickListener {
        override fun onClassroomClick(classroom: Classroom?) {
            selectedClassroom = classroom
            keyword = classroom?.id ?: ""
            refreshList()
        }
    }

    /**
     * Passes the adapter's own list and map to selectionCallback, then redraws every row,
     * classroom and member alike.
     */
    private var memberClickListener = object : OnSelectionChangedListener {
        override fun onSelectionChanged() {
            selectionCallback?.accept(selectedClassIds, selectedMembersMap)
            notifyDataSetChanged()
        }
    }

    /**
     * Once one member passes isIndentedMember, hasIndented stays true, so that member and every
     * later one go to indentedList. Each run is sorted by student number, and the normal run comes
     * first. Example with roles [ADMIN, COMMON, MANAGER]: ADMIN is first but neither SPEAKABLE nor
     * COMMON, so it is normal. COMMON follows ADMIN, so it is indented. MANAGER is never checked
     * and is also indented. The result is [ADMIN] followed by the sorted [COMMON, MANAGER].
     */
    private fun sortedMembersOf(index: Int): List<RoomMember> {
        val indentedList = ArrayList<RoomMember>()
        val normalList = ArrayList<RoomMember>()
        var hasIndented = false
        classrooms[index].members.forEach {
            if (!hasIndented) {
                val classroomMembers = classrooms[index].members
                hasIndented = isIndentedMember(classroomMembers, it as User)
            }
            if (!hasIndented)
                normalList.add(it)
            else
                indentedList.add(it)
        }
        normalList.sortByStudentNumber()
        indentedList.sortByStudentNumber()
        val resultList = ArrayList<RoomMember>()
        resultList.addAll(normalList)
        resultList.addAll(indentedList)
        normalList.clear()
        indentedList.clear()
        return resultList
    }

    /**
     * 按照学号升序
     */
    private fun java.util.ArrayList<RoomMember>.sortByStudentNumber() {
        ListSorter.sort(this, StudentNumberComparator.getInstance())
    }

    /**
     * 是否缩进成员
     */
    private fun isIndentedMember(list: List<RoomMember>?, user: User): Boolean {
        return when {
            list == null || list.isEmpty() -> false
            else -> {
                val index: Int = list.indexOf(user)
                when (index) {
                    0 -> isSpeakableOrCommon(user)
                    -1 -> false
                    else -> isManagerOrAdmin(list[index - 1] as User) && isSpeakableOrCommon(user)
                }
            }
        }
    }

    private fun isManagerOrAdmin(user: User): Boolean {
        return user.classroomRole == Classroom.Role.MANAGER ||
                user.classroomRole == Classroom.Role.ADMIN
    }

    private fun isSpeakableOrCommon(user: User): Boolean {
        return user.classroomRole == Classroom.Role.SPEAKABLE ||
                user.classroomRole == Classroom.Role.COMMON
    }

    interface OnClassroomClickListener {
        fun onClassroomClick(classroom: Classroom?)
    }

    interface OnSelectionChangedListener {
        fun onSelectionChanged()
    }

    interface OnSearchClickListener {
        fun onSearchClick()
    }

    interface OnExpandListener {
        fun onExpand(position: Int)
    }

    /**
     * 按照学号升序，无学号的排在最后
     */
    private class StudentNumberComparator private constructor() : Comparator<RoomMember> {

        override fun compare(o1: RoomMember, o2: RoomMember): Int {
            return compareUsers(o1 as User, o2 as User)
        }

        /**
         * Each key joins the student number and display name with '-'. A member without a student
         * number gets the prefix zzzzz, which places it after the digit-led keys under the
         * default-locale Collator. Numbers are compared as text, so '10-Li' comes before '9-Wang'.
         * Equal numbers are then ordered by name.
         */
        fun compareUsers(user1: User, user2: User): Int {
            val collator = Collator.getInstance()
            val key1 = if (user1.studentNumber.isNotEmpty()) "${user1.studentNumber}-${user1.displayName}" else "zzzzz-${user1.displayName}"
            val key2 = if (user2.studentNumber.isNotEmpty()) "${user2.studentNumber}-${user2.displayName}" else "zzzzz-${user2.displayName}"
            return collator.getCollationKey(key1).compareTo(collator.getCollationKey(key2))
        }

        companion object {
            private val instance = StudentNumberComparator()

            fun getInstance(): StudentNumberComparator {
                return instance
            }
        }
    }

    companion object {

        /**
         * 特殊-搜索栏
         */
        const val SEARCH_BAR = "SEARCH_BAR"
    }
}
