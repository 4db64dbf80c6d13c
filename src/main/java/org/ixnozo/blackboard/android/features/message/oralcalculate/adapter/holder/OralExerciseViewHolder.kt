/*
 * Binds one exercise result row. The sender's name and avatar come from a classroom user lookup,
 * followed by the creation time, a summary of question and wrong counts, and a praise icon and
 * label. Click handlers are attached once in init and pass the holder's adapter position, read at
 * click time, to the shared listener; bind only refreshes content.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.oralcalculation.ResultView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.ResultViewAdapter
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.view.ViewClickHelper

/**
 * <pre>
 *     desc   : 练一练
 * </pre>
 */

class OralExerciseViewHolder(view: View,
                             private val listener: ResultViewAdapter.ResultItemClickListener?) : RecyclerView.ViewHolder(view) {
    init {
        // A click on the praise area is reported through onItemLongClick, which keeps it apart
        // from a click on the rest of the row.
        ViewClickHelper.bindClick(view.findViewById<LinearLayout>(R.id.layout_praise)){
            listener?.onItemLongClick(adapterPosition)
        }
        view.setOnClickListener {view->
            EventDispatcher.onViewClick(view)
            listener?.onItemClick(adapterPosition)
        }
    }

    fun bind(bean: ResultView) {
        val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(bean.sender.id, bean.classroomId)
        // When no user matches the sender and classroom, the name text is set to null.
        itemView.findViewById<TextView>(R.id.tvName).text = user?.displayName?.let { ContentUtils.stripRelationshipSuffix(it) }
        ImageLoaderUtils.loadAvatar(itemView.context, if (user != null) user.avatar else "", itemView.findViewById<AvatarImageView>(R.id.iv_member_image))

        itemView.findViewById<TextView>(R.id.tvTime).text = DateUtils.formatDefaultDate(bean.createTime)

        // With no wrong answers only the total is shown; otherwise both counts are, e.g. 20
        // questions with 3 wrong fill the analyze string with 20 and 3.
        if (bean.wrongQuestionNum == 0) {
            itemView.findViewById<TextView>(R.id.rightWrongTv).text = itemView.context.getString(R.string.oral_calculate_exercise_all_right, bean.questionNum)
        } else {
            itemView.findViewById<TextView>(R.id.rightWrongTv).text = itemView.context.getString(R.string.oral_calculate_exercise_analyze_text, bean.questionNum, bean.wrongQuestionNum)
        }

        // Icon and label both follow isPraise, and the icon is fetched through SkinResources
        // rather than the context.
        itemView.findViewById<ImageView>(R.id.iv_praise).setImageDrawable(SkinResources.getInstance().getDrawable2(if (bean.isPraise()) R.drawable.icon_16px_thumb_pressed else R.drawable.icon_16px_thumb))
        itemView.findViewById<TextView>(R.id.tv_praise).setText(if (bean.isPraise()) R.string.praised else R.string.praise)
        AccessibilityHelper.setDescriptionFromRes(itemView, R.string.student_achievement_details_20115_8)
    }

}
