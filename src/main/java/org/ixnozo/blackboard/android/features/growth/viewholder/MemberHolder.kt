/*
 * Binds one member row of the selection list: avatar, name, a checkbox that shows whether the
 * member is selected, and a role header that appears only on the first row of a role group. To
 * place the header, sortMembers rebuilds the classroom's order: managers and admins first, then
 * everyone else sorted by MemberComparator, with the current user left out. The code then checks
 * where this member falls in that order. Header counts come from countByRole over both the
 * selection and the classroom's full member list. bind must run before a click, because the
 * listener reads the lateinit roomMember.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.commons.ListSorter
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.RoomMember
import com.ixravel.logic.model.User
import java.text.Collator
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.growth.callback.OnMemberSelectListener
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class MemberHolder(itemView: View, private val listener: OnMemberSelectListener?) : RecyclerView.ViewHolder(itemView) {

    private lateinit var roomMember: RoomMember

    init {
        itemView.setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            listener?.onMemberSelected(roomMember)
        }
    }

    /**
     * list is the current selection and classroom is the member's classroom. Either may be null,
     * and a null classroom hides the header.
     */
    fun bind(roomMember: RoomMember, list: List<RoomMember>?, classroom: Classroom?) {
        this.roomMember = roomMember

        val context = MainApplication.getApplication()
        ImageLoaderUtils.loadAvatar(context, roomMember.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_studentPortrait))
        itemView.findViewById<TextView>(R.id.tv_student_name).text =
                if (roomMember.studentNumber.isEmpty())
                    roomMember.displayName
                else
                    roomMember.studentNumber + "-" + roomMember.displayName

        // Both arrays are [managers and admins, everyone else]; null inputs give [0, 0].
        val selectedCounts = countByRole(list)
        val hasCounts = countByRole(classroom?.members)

        if (classroom == null) {
            itemView.findViewById<TextView>(R.id.tv_role_title).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_role_title).text = ""
        } else {
            val user: User = roomMember
            val members = sortMembers(classroom.members)
            // The first row of the sorted order gets the manager header, with that group's
            // selected and total counts, when this member is a manager or admin.
            if (isFirstManager(members, user)) {
                itemView.findViewById<TextView>(R.id.tv_role_title).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_role_title).text = itemView.resources.getString(R.string.contact_teacher_num, selectedCounts[0], hasCounts[0])
            } else {
                val duplicate = sortMembers(classroom.members)
                // Otherwise the member header goes on the first non-manager row: the row right
                // after the last manager, or row 0 when there is no manager. Example: sorted
                // [admin A, common B, common C] puts the header on B only.
                if (isSpeakableInList(duplicate, user)) {
                    itemView.findViewById<TextView>(R.id.tv_role_title).visibility = View.VISIBLE

                    // The current user is dropped from the sorted rows, so one is taken off the
                    // total, and off the selected count only when the selection holds the user.
                    if (classroom.speakableContainsMine()) {
                        val selectedMine = if (list?.any { it.id == Myself.get().userId } == true) 1 else 0
                        itemView.findViewById<TextView>(R.id.tv_role_title).text = itemView.resources.getString(R.string.contact_member_num, selectedCounts[1] - selectedMine, hasCounts[1] - 1)
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_role_title).text = itemView.resources.getString(R.string.contact_member_num, selectedCounts[1], hasCounts[1])
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.tv_role_title).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_role_title).text = ""
                }
            }
        }

        // Membership rests on RoomMember equality through indexOf. A null selection and a missing
        // member (-1) both show the empty checkbox.
        when (list?.indexOf(roomMember)) {
            -1 -> itemView.findViewById<ImageView>(R.id.iv_chooseStudentStatus).setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox))
            null -> itemView.findViewById<ImageView>(R.id.iv_chooseStudentStatus).setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox))
            else -> itemView.findViewById<ImageView>(R.id.iv_chooseStudentStatus).setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_16px_checkbox_select))
        }
    }

    /**
     * True only when user is at position 0 of users and holds a manager or admin role.
     */
    private fun isFirstManager(users: List<User>?, user: User): Boolean {
        return users != null && !users.isEmpty() && users.indexOf(user) == 0 && isManagerRole(user)
    }

    /**
     * True when user is speakable and is either at index 0 or directly after a manager or admin. A
     * user who is absent from users gives false.
     */
    private fun isSpeakableInList(users: List<User>?, user: User): Boolean {
        var result = false
        if (users != null && !users.isEmpty()) {
            val index = users.indexOf(user)
            if (index == 0) {
                return isSpeakableRole(user)
            }
            if (index != -1 && isManagerRole(users[index - 1]) && isSpeakableRole(user)) {
                result = true
            }
        }
        return result
    }

    /**
     * Only MANAGER and ADMIN count here, a narrower set than the privileged test in
     * ClassroomHolder.
     */
    private fun isManagerRole(user: User): Boolean {
        return user.classroomRole == Classroom.Role.MANAGER || user.classroomRole == Classroom.Role.ADMIN
    }

    /**
     * SPEAKABLE and COMMON both count. A non-manager member with any other role never gets a
     * header.
     */
    private fun isSpeakableRole(user: User): Boolean {
        return user.classroomRole == Classroom.Role.SPEAKABLE || user.classroomRole == Classroom.Role.COMMON
    }

    /**
     * Returns [managers and admins, everyone else] for the given list.
     */
    private fun countByRole(users: List<RoomMember>?): IntArray {
        val counts = intArrayOf(0, 0)
        users?.let {
            for (i in it.indices) {
                val roomMember = it[i]
                if (isManagerRole(roomMember)) {
                    counts[0]++
                } else {
                    counts[1]++
                }
            }
        }
        return counts
    }

    /**
     * Skips the current user by id and keeps managers and admins at the front in their input
     * order. Only the remaining members are sorted with MemberComparator.
     */
    private fun sortMembers(users: List<RoomMember>): ArrayList<RoomMember> {
        val roomMembersRole = ArrayList<RoomMember>()
        val roomMembers = ArrayList<RoomMember>()
        for (i in users.indices) {
            val roomMember = users[i]
            if (roomMember.id == Myself.get().userId) {
                continue
            }
            if (roomMember.classroomRole != Classroom.Role.MANAGER && roomMember.classroomRole != Classroom.Role.ADMIN) {
                roomMembers.add(roomMember)
            } else {
                roomMembersRole.add(roomMember)
            }
        }
        ListSorter.sort(roomMembers, MemberComparator.instance)
        roomMembers.addAll(0, roomMembersRole)
        return roomMembers
    }

    /**
     * Orders users by a collation key made of student number, a dash and display name. The
     * constructor is private, so the single shared instance comes from the companion.
     */
    private class MemberComparator private constructor() : Comparator<User> {

        override fun compare(o1: User, o2: User): Int {
            return compareByDisplayKey(o1, o2)
        }

        private fun compareByDisplayKey(m1: User, m2: User): Int {
            val collator = Collator.getInstance()
            // members without a student number sort after numbered ones
            val concat1 = if (m1.studentNumber.isEmpty())
                "zzzzz" + "-" + m1.displayName
            else
                m1.studentNumber + "-" + m1.displayName
            val concat2 = if (m2.studentNumber.isEmpty())
                "zzzzz" + "-" + m2.displayName
            else
                m2.studentNumber + "-" + m2.displayName
            // The Collator comes from the default locale and is fetched on every comparison, so
            // keys compare by that locale's collation rules rather than by raw character codes.
            return collator.getCollationKey(concat1).compareTo(collator.getCollationKey(concat2))
        }

        companion object {
            val instance = MemberComparator()
        }
    }

}
