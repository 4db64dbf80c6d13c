/*
 * Binds one classroom row of a member-selection list: badge, name, a checkbox that shows how much
 * of the classroom is in the current selection, selected/total counts per role, and an expand
 * arrow. bind stores the ContactItem that the click listeners set up in init read later, so bind
 * must run before any click or the lateinit field throws. countCommonMembers and splitByRole both
 * rely on isPrivilegedRole, so they share one rule for who counts as privileged.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.RoomMember
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.growth.callback.OnMemberSelectListener
import org.ixnozo.blackboard.android.model.ContactItem
import org.ixnozo.blackboard.android.ui.widget.ClassLogoImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class ClassroomHolder(itemView: View, private val listener: OnMemberSelectListener?) : RecyclerView.ViewHolder(itemView) {

    private lateinit var classroom: ContactItem

    init {
        // A tap on the row body reports onContactRemoved for the bound item, while a tap on the
        // arrow goes to its own listener and reports onContactSelected.
        itemView.setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            listener?.onContactRemoved(classroom)
        }

        itemView.findViewById<ImageView>(R.id.iv_arrow).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            listener?.onContactSelected(classroom)
        }
    }

    fun bind(classroom: ContactItem, list: List<RoomMember>?) {
        this.classroom = classroom
        val members = classroom.membersExpectMySelf
        val context = MainApplication.getApplication()
        ImageLoaderUtils.loadBadge(context, classroom.badgeId, classroom.badgeType, itemView.findViewById<ClassLogoImageView>(R.id.iv_classBadge))
        itemView.findViewById<TextView>(R.id.tv_class_name).text = classroom.name

        // Checkbox rules: a null selection is unchecked; a class with no members besides the user
        // is checked; an empty selection is unchecked; otherwise the box is checked when the class
        // and the selection hold the same number of non-privileged members. Only counts are
        // compared, not which members. Example: a class with 3 common members and 1 teacher, and a
        // selection of 3 common members, gives 3 == 3, so the box is checked.
        if (list != null) {
            if (members.size == 0) {
                itemView.findViewById<ImageView>(R.id.iv_chooseStatus).setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox_select))
            } else {
                if (list.isEmpty()) {
                    itemView.findViewById<ImageView>(R.id.iv_chooseStatus).setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox))
                } else {
                    if (countCommonMembers(members) == countCommonMembers(list)) {
                        itemView.findViewById<ImageView>(R.id.iv_chooseStatus).setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox_select))
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_chooseStatus).setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox))
                    }
                }
            }
        } else {
            itemView.findViewById<ImageView>(R.id.iv_chooseStatus).setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox))
        }

        // This runs even when list is null, in which case every selected count is 0.
        updateCounts(list, classroom)

        // The arrow shows only for type 2 items that have members. It points up when isSelected
        // and down otherwise. In every other case it is GONE, so it takes no space.
        if (classroom.type == 2 && members.isNotEmpty()) {
            itemView.findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
            if (classroom.isSelected) {
                itemView.findViewById<ImageView>(R.id.iv_arrow).setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_12px_arrow_up))
            } else {
                itemView.findViewById<ImageView>(R.id.iv_arrow).setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_12px_arrow_down))
            }
        } else {
            itemView.findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE
        }
    }

    /**
     * Counts the entries that are not privileged; a null list gives 0.
     */
    private fun countCommonMembers(members: List<RoomMember>?): Int {
        var count = 0
        members?.let {
            for (i in it.indices) {
                val member = it[i]
                if (!isPrivilegedRole(member)) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * For each of the two groups, passes the selected count and then the class count. Example: a
     * selection of 1 teacher and 4 others from a class of 2 and 30 passes (1, 2) and (4, 30).
     */
    private fun updateCounts(members: List<RoomMember>?, classroom: ContactItem) {
        val selectedCounts = splitByRole(members)
        val classCounts = splitByRole(classroom.membersExpectMySelf)
        itemView.findViewById<TextView>(R.id.tv_teacher_count).text = itemView.resources.getString(R.string.contact_teacher_num, selectedCounts[0], classCounts[0])
        itemView.findViewById<TextView>(R.id.tv_student_count).text = itemView.resources.getString(R.string.contact_member_num, selectedCounts[1], classCounts[1])
    }

    /**
     * Returns [privileged, others]; a null list gives [0, 0].
     */
    private fun splitByRole(users: List<RoomMember>?): IntArray {
        val counts = intArrayOf(0, 0)
        users?.let {
            for (i in it.indices) {
                val member = it[i]
                if (isPrivilegedRole(member)) {
                    counts[0]++
                } else {
                    counts[1]++
                }
            }
        }
        return counts
    }

    /**
     * Privileged means any role other than COMMON and SPEAKABLE, and a null user is never
     * privileged. The !== checks compare enum constants by identity, which for enums matches
     * equality.
     */
    private fun isPrivilegedRole(user: User?): Boolean {
        return user != null && user.classroomRole !== Classroom.Role.COMMON
                && user.classroomRole !== Classroom.Role.SPEAKABLE
    }

}
