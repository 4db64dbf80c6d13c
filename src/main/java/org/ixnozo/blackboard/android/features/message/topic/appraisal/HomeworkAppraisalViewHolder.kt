/*
 * Binds the header of a teacher's appraisal group. The teacher id from the item is resolved to a
 * user within the classroom passed at construction, and that user decides both the title text and
 * the avatar.
 */
package org.ixnozo.blackboard.android.features.message.topic.appraisal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.topic.item2.AppraisalViewsItem
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * Header of one teacher's appraisal group on a topic; the teacher is looked up in the given classroom.
 */
class HomeworkAppraisalViewHolder(itemView: View, private val classroomId: String) :
    RecyclerView.ViewHolder(itemView) {

    fun bindAppraisalViews(item: AppraisalViewsItem) {
        val user = ClassroomUserFacade.getInstance()
            .getUserByIdAndClassroom(item.appraisalViews.teacherId, classroomId)
        // The current user sees the own-evaluation title; for anyone else the display name is
        // formatted in, and a user not found leaves an empty name.
        itemView.findViewById<TextView>(R.id.ivTitleContent).text =
            if (StringHelper.equalsNullSafe(user?.id, Myself.get().userId)) {
                itemView.resources.getString(R.string.my_evaluation)
            } else {
                itemView.resources.getString(R.string.someone_teacher_evaluation, user?.displayName ?: "")
            }
        ImageLoaderUtils.loadAvatar(itemView.context, user?.avatar, itemView.findViewById(R.id.evaluationAvatar))
    }
}
