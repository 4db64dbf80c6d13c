/*
 * Builds a class member list from a Classroom: a search entry, then a titled teacher section and a
 * titled member section. data mixes String entries (the "ITEM_TYPE_SEARCH" marker and the section
 * titles) with User entries, and getItemViewType tells them apart by type and by that marker.
 * initData fills data in the constructor, and updateData rebuilds it with sorting after
 * setClassroom. For classrooms with more than 100 members, both paths move the work onto the
 * shared executor and post the data change and notification to the UI thread. The
 * OnMemberClickListener is handed to the user and search holders on every bind.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.common.module.CommonExecutors
import com.ixravel.commons.ListSorter
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.User
import java.text.Collator
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.holder.SearchViewHolder
import org.ixnozo.blackboard.android.features.classroom.adapter.holder.TitleViewHolder
import org.ixnozo.blackboard.android.features.classroom.adapter.holder.UserItemViewHolder
import org.ixnozo.blackboard.android.utils.ContentUtils

class ClassMemberAdapter(private val mContext: Context, private var classroom: Classroom, private var hideSearch: Boolean) :
    RecyclerView.Adapter<ViewHolder>() {
    companion object {
        const val ITEM_TYPE_USER = 0x03E9
        const val ITEM_TYPE_TITLE = 0x03EA
        const val ITEM_TYPE_SEARCH = 0x03EB
    }

    /**
     * Holds rows in display order; both fill paths change it on the UI thread once work is moved
     * off it.
     */
    private val data = ArrayList<Any>()

    init {
        // Above 100 members the first fill is deferred, so the list starts with zero rows until
        // the scheduled task posts initData and notifyDataSetChanged to the UI thread.
        if (classroom.members.size > 100) {
            CommonExecutors.getExecutor().executor.schedule {
                ContentUtils.runOnUiThread(Runnable { initData(); notifyDataSetChanged() })
            }
        } else {
            initData()
        }
    }

    private var listener: OnMemberClickListener? = null

    fun setListener(l: OnMemberClickListener) {
        listener = l
    }

    fun setClassroom(classroom: Classroom, hideSearch: Boolean) {
        this.classroom = classroom
        this.hideSearch = hideSearch
        // Uses the same threshold as init. Below it, updateData sorts on the caller's thread, but
        // its list change is still posted to the UI thread.
        if (classroom.members.size > 100) {
            CommonExecutors.getExecutor().executor.schedule { updateData() }
        } else {
            updateData()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var holder: ViewHolder? = null

        val v: View
        when (viewType) {
            ITEM_TYPE_USER -> {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_class_member, parent, false)
                holder = UserItemViewHolder(v)
            }
            ITEM_TYPE_TITLE -> {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_class_member_title, parent, false)
                holder = TitleViewHolder(v)
            }
            ITEM_TYPE_SEARCH -> {
                v = LayoutInflater.from(mContext).inflate(R.layout.click_search_view, parent,false)
                holder = SearchViewHolder(v)
            }
        }
        // Only the three type constants create a holder. getItemViewType returns -1 for any other
        // entry, and that type leaves holder null, so the !! throws.
        return holder!!
    }

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return when (item) {
            is User -> ITEM_TYPE_USER
            is String -> {
                // Titles are formatted strings, so only this exact marker makes a search row;
                // every other String is a title.
                if (item == "ITEM_TYPE_SEARCH") ITEM_TYPE_SEARCH else ITEM_TYPE_TITLE
            }
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_TYPE_USER -> {
                (holder as UserItemViewHolder).bind(data[position] as User, listener)
            }
            ITEM_TYPE_TITLE -> {
                (holder as TitleViewHolder).bindTitle(data[position] as String)
            }
            ITEM_TYPE_SEARCH -> {
                (holder as SearchViewHolder).bind(listener)
            }
        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * Unlike updateData, this neither sorts nor calls notifyDataSetChanged; a caller that runs it
     * after the adapter is in use notifies the list itself.
     */
    private fun initData() {
        val teachersExceptMe = classroom.teachersExpectMyself
        // filterTeachers keeps only users whose role is TEACHER from
        // membersExpectTeacherAndManager, so the member section holds just that subset.
        val members = filterTeachers(classroom.membersExpectTeacherAndManager)
        data.clear()
        addTitle("ITEM_TYPE_SEARCH")
        if (teachersExceptMe.isNotEmpty()) {
            // The title is formatted with the section size, for example a count of 3 for three
            // teachers.
            val title = mContext.resources.getString(R.string.teacher_title, teachersExceptMe.size)
            addTitle(title)
            data.addAll(teachersExceptMe)
        }

        if (members.isNotEmpty()) {
            val title = mContext.resources.getString(R.string.member_title, members.size)
            addTitle(title)
            data.addAll(members)
        }
    }

    private fun updateData() {
        val teachersExceptMe = classroom.teachersExpectMyself
        val members = filterTeachers(classroom.membersExpectTeacherAndManager)
        // displayName values are compared by collation key from a Collator for the default locale,
        // so names sort in locale order rather than by raw character codes. A new Collator is
        // fetched for each comparison.
        val comparator = { o1: User, o2: User ->
            val collator = Collator.getInstance()
            collator.getCollationKey(o1.displayName).compareTo(collator.getCollationKey(o2.displayName))
        }
        ListSorter.sort(teachersExceptMe, comparator)
        ListSorter.sort(members, comparator)
        // data is cleared, refilled and the refresh sent on the UI thread, because RecyclerView
        // reads data and must be notified there, even when the sorting above ran on the executor.
        ContentUtils.runOnUiThread(Runnable {
            data.clear()
            addTitle("ITEM_TYPE_SEARCH")
            if (teachersExceptMe != null && teachersExceptMe.isNotEmpty()) {
                val title = mContext.resources.getString(R.string.teacher_title, teachersExceptMe.size)
                addTitle(title)
                data.addAll(teachersExceptMe)
            }

            if (members.isNotEmpty()) {
                val title = mContext.resources.getString(R.string.member_title, members.size)
                addTitle(title)
                data.addAll(members)
            }
            notifyDataSetChanged()
        })
    }

    /**
     * Returns a new list, so callers such as updateData can sort the result without touching the
     * classroom's own list. Empty input gives an empty list.
     */
    fun filterTeachers(userList: List<User>): ArrayList<User> {
        val filtered = ArrayList<User>()
        for (user in userList) {
            if (user.role == User.Role.TEACHER) {
                filtered.add(user)
            }
        }
        return filtered
    }

    /**
     * hideSearch 为 true 时不添加搜索项与标题
     */
    private fun addTitle(title: String) {
        if (!hideSearch) {
            data.add(title)
        }
    }

    /**
     * onSearchClicked is reached through the search row and onMemberClick through user rows. A
     * listener set after rows are bound takes effect on their next bind.
     */
    interface OnMemberClickListener {
        fun onMemberClick(user: User)
        fun onSearchClicked()
    }

}
