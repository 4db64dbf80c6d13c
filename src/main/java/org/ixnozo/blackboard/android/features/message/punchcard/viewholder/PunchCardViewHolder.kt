/*
 * Binds one punch-card result into a list row: an action bar for praise, evaluation and comment,
 * an evaluation summary, and a row of avatars for the users who praised it. The constructor wires
 * click forwarding once. bind() must run before any click, because the click handlers read the
 * lateinit result that bind() stores. On every call, bind() recomputes the creator, admin and rank
 * flags from the result and the shared facades. It also sets the visibility of each view it
 * touches, so a reused holder does not keep an earlier row's state.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.User
import com.ixravel.logic.model.punch.PunchResult
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultItemListener
import org.ixnozo.blackboard.android.ui.widget.action.ActionView
import org.ixnozo.blackboard.android.ui.widget.action.ActionViewModel
import org.ixnozo.blackboard.android.ui.widget.action.ItemActionListener
import org.ixnozo.blackboard.android.ui.widget.commom.ImageLoader
import org.ixnozo.blackboard.android.ui.widget.commom.MultiAvatarVIew
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * @description 打卡结果列表项holder
 */
class PunchCardViewHolder(itemView: View,
                          private val listener: PunchResultItemListener?,
                          private var isSelfCreated: Boolean,
                          private var actionListener: ItemActionListener<PunchResult>?,
                          private var readOnly: Boolean) // 是否为只读模式 只读模式下不展示评价信息
    : RecyclerView.ViewHolder(itemView) {

    /**
     * Set by bind(). A click that arrives before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var punchResult: PunchResult
    /**
     * The three action models are created once per holder and changed in place by bind(). Both
     * lists below hold these same instances, so text or icon changes to praiseAction appear in
     * whichever list is passed to the action bar.
     */
    private var praiseAction = ActionViewModel(6, R.drawable.icon_20px_bulb, itemView.context.resources.getString(R.string.light_up))
    private var evaluationAction = ActionViewModel(8, R.drawable.icon_20px_star, itemView.context.resources.getString(R.string.evaluation))
    private var commentAction = ActionViewModel(1, R.drawable.icon_20px_comment, itemView.context.resources.getString(R.string.person_comment))

    /**
     * defaultActions leaves out evaluation. allActions is passed only when the viewer may
     * evaluate.
     */
    private var defaultActions = arrayListOf(praiseAction, commentAction)
    private var allActions = arrayListOf(praiseAction, evaluationAction, commentAction)

    init {
        // Handlers are attached only when a listener is given. adapterPosition is read at click
        // time, so the callback gets the row's position when clicked rather than when bound.
        listener?.let {
            itemView.findViewById<RelativeLayout>(R.id.rootRl).setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onAvatarClick(it, adapterPosition, punchResult)
            }
            itemView.findViewById<MultiAvatarVIew>(R.id.multiAvatarView).setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onDeleteClick(it, adapterPosition, punchResult)
            }
        }
    }

    fun bind(bean: PunchResult) {
        punchResult = bean
        // Replaces the constructor value on every bind. It is true only when the message creator
        // id matches the signed-in user's id, compared null-safely.
        isSelfCreated = StringHelper.equalsNullSafe(punchResult.messageCreatorId, Myself.get().userId)
        val isAdmin = MessagePermissions.isAdminOfClassroom(punchResult.classroomId)
        val hasRank = ClassroomUserFacade.getInstance().hasRankAccess(punchResult.classroomId)
        // 设置点赞图标及名称
        if (bean.isPraise) {
            val name: String
            // Both branches show the praise count when at least one user praised (for example, 3
            // users gives "3") and the light-up label otherwise. Only the icon depends on
            // isPraise.
            if (bean.praiseListUser != null && bean.praiseListUser.size > 0) {
                name = bean.praiseListUser.size.toString()
            } else {
                name = itemView.context.resources.getString(R.string.light_up)
            }
            praiseAction.text = name
            praiseAction.imageResId = R.drawable.icon_20px_pressed
        } else {
            val name: String
            if (bean.praiseListUser != null && bean.praiseListUser.size > 0) {
                name = bean.praiseListUser.size.toString()
            } else {
                name = itemView.context.resources.getString(R.string.light_up)
            }
            praiseAction.text = name
            praiseAction.imageResId = R.drawable.icon_20px_bulb
        }

        // Read-only mode skips evaluation info entirely. The evaluation container is hidden
        // first, so a reused holder does not keep what an earlier bind showed.
        itemView.findViewById<View>(R.id.evaluateLayoutContainer).visibility = View.GONE
        // Shown only outside read-only mode when the result is appraised. A creator who is an
        // admin sees the total count. Otherwise a family viewer sees the teacher-has-evaluated
        // text, and every other viewer keeps the container hidden.
        if (!readOnly) {
            if (bean.isAppraisal) {
                if (isSelfCreated && isAdmin) {
                    itemView.findViewById<TextView>(R.id.evaluateTv).text = itemView.context.getString(R.string.homework_evaluate, bean.appraisalTotal)
                    itemView.findViewById<View>(R.id.evaluateLayoutContainer).visibility = View.VISIBLE
                } else if (bean.isFamily) {
                    itemView.findViewById<TextView>(R.id.evaluateTv).text = itemView.context.getString(R.string.teacher_has_evalution)
                    itemView.findViewById<View>(R.id.evaluateLayoutContainer).visibility = View.VISIBLE
                }
            }
        }

        // The evaluation action needs rank access, authorship, admin rights and a result not
        // posted by the viewer. If any one is missing, the bar gets the two default actions.
        if (hasRank && isSelfCreated && isAdmin && !punchResult.isFromMyself) { //晒单的拥有排行访问权限的老师可以评价
            itemView.findViewById<ActionView>(R.id.tabLl).setData(allActions, actionListener, punchResult, adapterPosition)
        } else {
            itemView.findViewById<ActionView>(R.id.tabLl).setData(defaultActions, actionListener, punchResult, adapterPosition)
        }

        // The description is cleared in the else branch so that a recycled view does not keep a
        // label from an earlier bind.
        if (hasRank) {
            itemView.findViewById<ActionView>(R.id.tabLl).getEvaluationView()?.let {
                AccessibilityHelper.setDescriptionFromRes(it, R.string.evaluation_20097_19)
            }
        } else {
            itemView.findViewById<ActionView>(R.id.tabLl).getEvaluationView()?.contentDescription = null
        }

        val praiseListUser: List<User>? = bean.praiseListUser
        // The avatar row is hidden for a null or empty list. setImages still receives an empty
        // list in the null case.
        itemView.findViewById<MultiAvatarVIew>(R.id.multiAvatarView).visibility = if (praiseListUser == null || praiseListUser.isEmpty()) View.GONE else View.VISIBLE
        itemView.findViewById<MultiAvatarVIew>(R.id.multiAvatarView)
                .setImages(bean.praiseListUser ?: emptyList<User>())
                .bindImages(object : ImageLoader {
                    override fun <T : Any?> load(imageView: ImageView, url: T) {
                        // The loader receives each item as a generic T. Only User items are
                        // loaded, and a null avatar is passed as an empty string.
                        if (url is User) {
                            ImageLoaderUtils.loadAvatar(itemView.context, (url as User).avatar ?: "", imageView)
                        }
                    }
                })
    }
}
