/*
 * Draws one student search hit: an optional student number and name, the avatar, the class name,
 * and a checkbox taken from the student's own isSelected flag. Taps go to
 * SearchResultClickListener, which forwards the same StudentForSearch to the caller's listener.
 * The holder never changes isSelected itself, so the caller must update it and rebind for the
 * checkbox to change.
 */
package org.ixnozo.blackboard.android.features.classroom.contact.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.contact.list.StudentSearchAdapter
import org.ixnozo.blackboard.android.features.classroom.model.StudentForSearch
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(student: StudentForSearch,
             clickListener: StudentSearchAdapter.OnStudentClickListener) {
        // An empty student number drops the prefix. E.g. number "07" and name "Name" show
        // "07-Name"; an empty number shows just "Name".
        itemView.findViewById<TextView>(R.id.tv_student_name).text =
                if (student.user.studentNumber.isNotEmpty()) {student.user.studentNumber + "-" + student.name} else {student.name}
        ImageLoaderUtils.loadAvatar(itemView.context, student.avatar, itemView.findViewById<AvatarImageView>(R.id.iv_studentPortrait))
        itemView.findViewById<TextView>(R.id.tv_class_name).text = itemView.context.getString(R.string.class_txt, student.className)

        itemView.findViewById<ImageView>(R.id.iv_chooseStudentStatus).setImageDrawable(SkinResources.getProvider()
                .getDrawable2(if(student.isSelected) R.drawable.icon_16px_checkbox_select else R.drawable.icon_16px_checkbox))

        // A fresh listener on each bind keeps the click tied to the student now shown, since
        // holders are reused.
        itemView.setOnClickListener(SearchResultClickListener(clickListener, student))
    }

    internal class SearchResultClickListener(clickListener: StudentSearchAdapter.OnStudentClickListener, studentForSearch: StudentForSearch) : View.OnClickListener {

        private val listener: StudentSearchAdapter.OnStudentClickListener
        private val student: StudentForSearch
        override fun onClick(v: View) {
            EventDispatcher.onViewClick(v)
            listener.onStudentClick(student)
        }

        init {
            listener = clickListener
            student = studentForSearch
        }
    }
}
