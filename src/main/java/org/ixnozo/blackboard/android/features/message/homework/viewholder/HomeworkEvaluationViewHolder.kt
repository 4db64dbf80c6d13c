/*
 * Titles an evaluation block by whether the evaluating teacher is the signed-in user, and shows
 * that teacher's avatar. bind looks up the teacher id within the classroom given at construction.
 * It then compares the found user's id with Myself's user id and picks either the my-evaluation
 * string or the other-teacher string with that teacher's display name.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAppraisalViewsWrapper
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class HomeworkEvaluationViewHolder(
    itemView: View,
    private val classroomId: String
) : RecyclerView.ViewHolder(itemView) {
    fun bind(homeworkAppraisalViews: HomeworkAppraisalViewsWrapper) {
        val views = homeworkAppraisalViews.appraisalViews

        // The lookup is scoped to this holder's classroomId. Every use of the result below allows
        // for a missing user.
        val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(views.teacherId, classroomId)

        // A null user id never equals the current user here, so an unknown teacher gets the
        // other-teacher title with an empty name.
        if (StringHelper.equalsNullSafe(user?.id, Myself.get().userId)) {
            itemView.findViewById<TextView>(R.id.ivTitleContent).text = itemView.resources.getString(R.string.my_evaluation)
        } else {
            itemView.findViewById<TextView>(R.id.ivTitleContent).text = itemView.resources.getString(R.string.someone_teacher_evaluation, user?.displayName ?: "")
        }

        // When the teacher is not found, user?.avatar is null and is passed to loadAvatar as it
        // is.
        ImageLoaderUtils.loadAvatar(itemView.context, user?.avatar, itemView.findViewById<AvatarImageView>(R.id.evaluationAvatar))
    }
}
