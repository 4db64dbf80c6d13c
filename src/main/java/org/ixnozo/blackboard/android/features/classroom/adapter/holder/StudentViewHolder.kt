/*
 * Binds one student row: avatar, name, a prefixed alias line and the mobile number. It also
 * forwards throttled taps with the bound student.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.classroom.Student
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.extension.onThrottledClick
import org.ixnozo.blackboard.android.features.classroom.adapter.StudentListAdapter
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class StudentViewHolder(itemView: View, private val listener: StudentListAdapter.OnStudentClickListener) : RecyclerView.ViewHolder(itemView) {

    fun bind(student: Student) {

        ImageLoaderUtils.loadAvatar(itemView.context, student.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_avatar))
        itemView.findViewById<TextView>(R.id.tv_name).text = student.name
        val alias = itemView.context.getString(R.string.class_student_alias)
        // The alias label is always shown. For example, an alias "Tom" gives label + "Tom", and an
        // empty alias gives label + the "not set" text.
        itemView.findViewById<TextView>(R.id.tv_alias).text = if (student.alias.isNotEmpty()) alias + student.alias
        else alias + itemView.context.getString(R.string.common_not_set)
        itemView.findViewById<TextView>(R.id.tv_phone_num).text = student.mobile
        // The listener is non-null here, so every tap reaches it; the closure captures the student
        // from this bind.
        itemView.onThrottledClick { listener.onStudentClick(student) }
    }
}
