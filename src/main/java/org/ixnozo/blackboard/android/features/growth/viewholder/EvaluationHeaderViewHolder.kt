/*
 * Fills the header of an evaluation group. It looks up the appraising teacher by id within the
 * classroom given at construction and titles the header either as the user's own evaluation or as
 * that teacher's. It then loads the teacher's avatar.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.AppraisalViews
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class EvaluationHeaderViewHolder(itemView: View, private val contextId: String) : BaseViewHolder(itemView) {

    fun bindAppraisalViews(appraisalViews: AppraisalViews) {
        // contextId limits the lookup to one classroom, and the result may be null, so each later
        // use goes through a safe call.
        val teacher = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(appraisalViews.teacherId, contextId)
        val myself = Myself.get()
        // Own evaluations get a fixed title, others name the teacher
        if (StringHelper.equalsNullSafe(teacher?.id, myself.userId)) {
            itemView.findViewById<TextView>(R.id.ivTitleContent).text = itemView.resources.getString(R.string.my_evaluation)
        } else {
            // A null teacher or name passes an empty string as the format argument.
            itemView.findViewById<TextView>(R.id.ivTitleContent).text = itemView.resources.getString(R.string.someone_teacher_evaluation, teacher?.displayName ?: "")
        }
        // A missing teacher or avatar passes an empty string to the avatar loader.
        ImageLoaderUtils.loadAvatar(itemView.context, teacher?.avatar ?: "", itemView.findViewById<AvatarImageView>(R.id.evaluationAvatar))
    }
}
