/*
 * Binds one student row of the classroom address book. It shows an edit icon when the signed-in
 * user is one of the student's parents or holds the manager role, fills in the avatar and name
 * label, and sets a click that opens the student info screen. bind works out the parent flag first
 * through isParentOf and keeps it in a field, so the click handler, which runs later, reads the
 * value from this binding. A click also calls the optional listener and records a statistics
 * event.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.commons.StringUtils
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.classroom.Student
import com.ixravel.logic.statistics.StatisticTracker

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.extensions.onClick
import org.ixnozo.blackboard.android.features.classroom.activity.ClassStudentInfoActivity
import org.ixnozo.blackboard.android.features.classroom.adapter.AddressBookAdapter
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class StudentViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Rewritten on every bind and read by the click handler only when a click happens, so it
     * always matches the latest bind of this recycled holder.
     */
    private var parent = false

    fun bind(
        student: Student,
        classroomId: String,
        selfRole: Classroom.Role,
        listener: AddressBookAdapter.ActionListener?
    ) {
        parent = isParentOf(student)
        val editView = itemView.findViewById<ImageView>(R.id.iv_edit)
        // The edit icon is set in both branches so a recycled holder never keeps the visibility
        // from an earlier row.
        if (parent || selfRole == Classroom.Role.MANAGER) {
            editView.visibility = View.VISIBLE
        } else {
            editView.visibility = View.GONE
        }

        // With no avatar, the default avatar is drawn from the alias, or from the name when the
        // alias is empty.
        if (StringUtils.isEmpty(student.avatar)) {
            itemView.findViewById<AvatarImageView>(R.id.iv_avatar).setupDefaultAvatar(
                if (student.alias.isNotEmpty()) student.alias else student.name
            )
        } else {
            ImageLoaderUtils.loadAvatar(
                itemView.context,
                student.avatar,
                itemView.findViewById<AvatarImageView>(R.id.iv_avatar)
            )
        }

        // Example: number "12" and alias "Amy" give "12-Amy". With no number the label is just
        // "Amy". A non-empty alias is always used in place of the name.
        var studentNumber = if (student.studentNumber.isNotEmpty()) student.studentNumber + "-" else ""
        itemView.findViewById<TextView>(R.id.tv_name).text =
            studentNumber + if (student.alias.isNotEmpty()) student.alias else student.name

        itemView.onClick {
            // Passes the manager check and the parent flag worked out in bind, along with the
            // student's raw fields.
            ClassStudentInfoActivity.start(
                itemView.context,
                classroomId,
                student.id,
                student.name,
                student.alias,
                student.avatar,
                student.studentNumber,
                selfRole === Classroom.Role.MANAGER,
                parent
            )
            // The listener may be null. When present, it is called after the info screen has been
            // started.
            listener?.onAction()

            StatisticTracker.trackEvent(
                "", null, null, null,
                itemView.context.getString(R.string.view_student_20075_14)
            )
        }
    }

    /** Whether the signed-in user is one of the student's parents. */
    private fun isParentOf(student: Student): Boolean {
        val myUserId = Myself.get().userId
        val parents = student.parents
        // A student with no parents list never counts as a parent.
        if (parents == null) {
            return false
        }
        // Compares the signed-in user id with each parent's id through TextUtils.equals, which
        // returns true when both ids are null.
        val any = parents.any { TextUtils.equals(myUserId, it.id) }
        if (any) {
            return true
        }
        return false
    }
}
