/*
 * Fills the header of an appraisal group. It looks up the appraisal's teacher within this holder's
 * classroom and shows either the current user's own-evaluation title or a title naming that
 * teacher, then loads the teacher's avatar. The classroom id is fixed at construction and reused
 * for every bind.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchAppraisalListData
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class PunchAppraisalViewsHolder(
    itemView: View,
    private val classroomId: String
) :
    RecyclerView.ViewHolder(itemView) {
    fun bindViews(punchCardAppraisalViews: PunchAppraisalListData) {
        val appraisalViews = punchCardAppraisalViews.appraisalViews
        // The lookup can yield null, and the safe calls below carry that through to the
        // comparison, the name and the avatar.
        val user = ClassroomUserFacade.getInstance()
            .getUserByIdAndClassroom(appraisalViews.teacherId, classroomId)
        if (StringHelper.equalsNullSafe(user?.id, Myself.get().userId)) {
            itemView.findViewById<TextView>(R.id.ivTitleContent).text =
                itemView.resources.getString(R.string.my_evaluation)
        } else {
            // If the teacher is not found, an empty name is passed into the format string.
            itemView.findViewById<TextView>(R.id.ivTitleContent).text =
                itemView.resources.getString(
                    R.string.someone_teacher_evaluation,
                    user?.displayName ?: ""
                )
        }
        // A missing teacher passes a null avatar to the helper.
        ImageLoaderUtils.loadAvatar(
            itemView.context, user?.avatar,
            itemView.findViewById(R.id.evaluationAvatar)
        )
    }
}
