/*
 * Binds one GrowthRecord row in a list: bind stores the record, then refreshes the light-up
 * action, the praise avatar strip and the action bar, in that order. The action models are built
 * once per holder and reused across binds, so each bind rewrites their text and icons in place.
 * Clicks on the row, the avatar strip and each action go to the optional OnMessageActionListener
 * with the adapterPosition read at click time and the record from the last bind. The action list
 * shown depends on rank access, classroom admin rights, whether the record is the user's own, and
 * SessionCache ids.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.region.DensityUtils
import com.common.module.view.LabelTextViewGroup
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.growth.GrowthRecord
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.callback.OnMessageActionListener
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.user.common.AvatarHelper
import org.ixnozo.blackboard.android.ui.widget.action.ActionItemView
import org.ixnozo.blackboard.android.ui.widget.action.ActionView
import org.ixnozo.blackboard.android.ui.widget.action.ActionViewModel
import org.ixnozo.blackboard.android.ui.widget.action.ItemActionListener
import org.ixnozo.blackboard.android.ui.widget.commom.MultiAvatarVIew
import org.ixnozo.blackboard.android.utils.SessionCache

class GrowthRecordViewHolder(itemView: View, listener: OnMessageActionListener<GrowthRecord>?, labels: LabelTextViewGroup.OnMultipleTVItemClickListener?, private val message: Message?, private val type: String) : BaseViewHolder
(itemView) {

    // Set only by bind; a click handled before the first bind would read it uninitialized and
    // throw.
    private lateinit var growthRecord: GrowthRecord

    // Kept for the life of the holder; it draws at most 8 praise avatars into the MultiAvatarVIew.
    private val avatarHelper: AvatarHelper = AvatarHelper()

    init {
        avatarHelper.setMaxAvatarCount(8)
        // With no listener no click handlers are installed, so the row and the avatar strip stay
        // unclickable.
        if (listener != null) {
            itemView.setOnClickListener { view ->
                EventDispatcher.onViewClick(view)
                // adapterPosition is read when the click happens, so it gives the holder's current
                // slot even after the list has changed.
                listener.onMessageClick(view, adapterPosition, growthRecord, message)
            }

            itemView.findViewById<MultiAvatarVIew>(R.id.multiAvatar).setOnClickListener { view ->
                EventDispatcher.onViewClick(view)
                // A tap on the avatar strip is reported as onDeleteClick, with the record but
                // without the message.
                listener.onDeleteClick(view, adapterPosition, growthRecord)
            }
        }
    }


    // Order matters: updateLightAction edits lightAction before updateActions hands the lists
    // holding it to the ActionView, and updatePraiseAvatars shows ll_avatars_layout, which
    // updateActions hides again when rank access is granted.
    fun bind(bean: GrowthRecord) {
        growthRecord = bean
        updateLightAction()
        updatePraiseAvatars()
        updateActions()
    }

    // Routes an ActionView tap by the tapped item's type, which matches the first argument of the
    // ActionViewModel fields below: 1 comment, 2 rating, 6 light-up, 8 evaluation, 9 share. Any
    // other type does nothing.
    private val actionCallback: ItemActionListener<GrowthRecord> = object : ItemActionListener<GrowthRecord> {


        override fun onItemAction(view: ActionItemView, t: GrowthRecord, i: Int) {

            when (view.type) {
                1 -> {
                    listener?.onContentClick(view, adapterPosition, t);
                }

                2 -> {
                    listener?.onAvatarClick(view, adapterPosition, t)
                }

                6 -> {
                    // Light-up passes the item's image view rather than the item itself, so the
                    // listener works on the icon.
                    listener?.onResendClick(view.getActionImage(), adapterPosition, t)
                }

                8 -> {
                    listener?.onAvatarClick(view, adapterPosition, t)
                }

                9 -> {
                    // Share passes the holder's growthRecord field instead of t; both hold the
                    // record given to setData in the last bind.
                    listener?.onShareClick(view, adapterPosition, growthRecord)
                }
                else -> {
                }
            }
        }
    }

    // Mutable and present in all three action lists, so the changes updateLightAction makes show
    // in whichever list is displayed.
    private val lightAction: ActionViewModel = ActionViewModel(6,
            R.drawable.icon_20px_bulb,
            itemView.context.resources.getString(R.string.light_up))


    private val evaluationAction: ActionViewModel = ActionViewModel(8,
            R.drawable.icon_20px_star,
            itemView.context.resources.getString(R.string.evaluation))


    private val ratingAction: ActionViewModel = ActionViewModel(2,
            R.drawable.icon_20px_star,
            itemView.context.resources.getString(R.string.person_rate))

    private val commentAction: ActionViewModel = ActionViewModel(1,
            R.drawable.icon_20px_comment,
            itemView.context.resources.getString(R.string.person_comment))

    private val shareAction: ActionViewModel = ActionViewModel(9,
            R.drawable.icon_20px_share_gray,
            itemView.context.resources.getString(R.string.class_share))


    // praiseActions carries rating (type 2), evaluationActions carries evaluation (type 8) and
    // defaultActions carries neither; each starts with lightAction and ends with comment and
    // share.
    private val praiseActions = arrayListOf<ActionViewModel>(lightAction,ratingAction,commentAction,shareAction)
    private val evaluationActions = arrayListOf<ActionViewModel>(lightAction,evaluationAction,commentAction,shareAction)
    private val defaultActions =  arrayListOf<ActionViewModel>(lightAction,commentAction,shareAction)


    /**
     * update lightup action
     */
    private fun updateLightAction() {
        // Both branches set the same text: the praise count when at least one user praised (three
        // users give "3"), otherwise the light_up string. Only the icon differs, the pressed one
        // when isPraise is true.
        val playLightUp = growthRecord.isPraise
        val praiseUsers = growthRecord.praiseListUser
        if (playLightUp) {
            lightAction.text = if (praiseUsers != null && !praiseUsers.isEmpty()) praiseUsers!!.size.toString() + "" else itemView.context.getResources().getString(R.string.light_up)
            lightAction.imageResId = R.drawable.icon_20px_pressed
        } else {
            lightAction.text = if (praiseUsers != null && !praiseUsers.isEmpty()) praiseUsers!!.size.toString() + "" else itemView.context.getResources().getString(R.string.light_up)
            lightAction.imageResId = R.drawable.icon_20px_bulb
        }
    }

    private fun updateActions() {
        // True when the user has rank access to the record's classroom; it picks the evaluation
        // view's accessibility label here and the action list further down.
        val hasMessage = ClassroomUserFacade.getInstance().hasRankAccess(growthRecord.classroomId)
        if (hasMessage) {
            if ("DATA_WITH_EVALUATIO_COUNT" == type) {
                itemView.findViewById<ActionView>(R.id.tabLl).getEvaluationView()?.let {
                    AccessibilityHelper.setDescriptionFromRes(it, R.string.activity_list_evaluation_20127_1)
                }
            } else if ("DATA_WITH_EVALUATION" == type) {
                itemView.findViewById<ActionView>(R.id.tabLl).getEvaluationView()?.let {
                    AccessibilityHelper.setDescriptionFromRes(it, R.string.activity_detail_evaluation_20128_1)
                }
            }
        } else {
            // Cleared for users without rank access, so a recycled holder does not announce a
            // label from an earlier bind.
            itemView.findViewById<ActionView>(R.id.tabLl).getEvaluationView()?.contentDescription = null
        }
        // Admin rights decide both whether the appraisal total appears in the banner and whether
        // evaluationActions replaces defaultActions.
        val hasMessage1 = MessagePermissions.isAdminOfClassroom(growthRecord.classroomId)
        // Only the count variant shows the evaluation banner. Admins see the appraisal total,
        // family members a fixed note. evaluateLayout is reset to GONE first, so a recycled
        // holder does not keep what an earlier bind showed.
        if ("DATA_WITH_EVALUATIO_COUNT" == type) {
            itemView.findViewById<RelativeLayout>(R.id.evaluateLayout).visibility = View.GONE
            if (growthRecord.isAppraisal()) {
                if (hasMessage1) {
                    itemView.findViewById<RelativeLayout>(R.id.evaluateLayout).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.evaluateTv).text = itemView.context.getString(R.string.homework_evaluate, growthRecord.getAppraisalTotal())
                } else if (growthRecord.isFamily()) {
                    itemView.findViewById<RelativeLayout>(R.id.evaluateLayout).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.evaluateTv).text = itemView.context.getString(R.string.teacher_has_evalution)
                }
            }
        }

        if (hasMessage) {
            // With rank access the praise avatar strip is hidden, even if updatePraiseAvatars just
            // made it visible.
            itemView.findViewById<LinearLayout>(R.id.ll_avatars_layout).visibility = View.GONE
            if (hasMessage1 && !growthRecord.isFromMyself()) {
                itemView.findViewById<ActionView>(R.id.tabLl).setData(evaluationActions, actionCallback, growthRecord, adapterPosition)
            } else {
                itemView.findViewById<ActionView>(R.id.tabLl).setData(defaultActions, actionCallback, growthRecord, adapterPosition)
            }
        } else {
            // Without rank access the rating action appears only for these SessionCache id values;
            // everyone else gets the three default actions.
            if (SessionCache.getInstance().primaryId == 1
                    || SessionCache.getInstance().secondaryId == 4) {
                itemView.findViewById<ActionView>(R.id.tabLl).setData(praiseActions, actionCallback, growthRecord, adapterPosition);

            }else{
                itemView.findViewById<ActionView>(R.id.tabLl).setData(defaultActions, actionCallback, growthRecord, adapterPosition);
            }
        }
    }

    private fun updatePraiseAvatars() {
        val praiseUsers = growthRecord.getPraiseListUser()
        // A null list and an empty list both count as no praise, which hides the whole strip.
        val visible = praiseUsers !=null &&! praiseUsers.isEmpty()
        val praiseAvatars = itemView.findViewById<LinearLayout>(R.id.ll_avatars_layout)
        praiseAvatars.visibility = if (visible) View.VISIBLE else View.GONE

        if (visible) {
            val multiAvatarVIew = itemView.findViewById<View>(R.id.multiAvatar) as MultiAvatarVIew
            avatarHelper.bindAvatars(praiseUsers!!, multiAvatarVIew)
            // This branch shows the praise count, e.g. five users give the
            // points_like_the_growth_of text filled with 5.
            if (praiseUsers!= null && praiseUsers!!.size > 0) {
                itemView.findViewById<TextView>(R.id.tv_light_num).text = DensityUtils.formatString(R.string.points_like_the_growth_of, praiseUsers!!.size)
                itemView.findViewById<TextView>(R.id.tv_light_num).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_light_num).setText("")
                itemView.findViewById<TextView>(R.id.tv_light_num).visibility = View.GONE
            }
        }
    }
}
