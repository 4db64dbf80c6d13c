/*
 * Renders one homework submission row in a RecyclerView list. The holder builds its action buttons
 * once, in the initializer. Each bind call then picks which set of actions to show, fills the
 * evaluation banner, shows the score or star mark, and shows the avatars and count of users who
 * lit the result up. The action view models are shared by several preset lists, so bind changes
 * the light-up and excellent entries in place before handing a list to ActionView. Click listeners
 * read the currently bound result, so bind must run before any click is handled.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.HomeworkResultMark
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkResultClickListener
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkResultHelper2
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkResultWrapper
import org.ixnozo.blackboard.android.ui.widget.action.ActionView
import org.ixnozo.blackboard.android.ui.widget.action.ActionViewModel
import org.ixnozo.blackboard.android.ui.widget.action.ItemActionListener
import org.ixnozo.blackboard.android.ui.widget.commom.ImageLoader
import org.ixnozo.blackboard.android.ui.widget.commom.MultiAvatarVIew
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * The constructor flags isSelfCreated and isAppraisable only set starting values, because bind
 * recomputes both from the bound result and the current user. simpleMode only changes which
 * accessibility text the evaluation button gets, and it hides the evaluate layout.
 */
public class HomeworkResultViewHolder(itemView: View,
                                      private val callback: HomeworkResultClickListener?,
                                      private var isSelfCreated: Boolean, private var isAppraisable: Boolean, simpleMode: Boolean, actionListener: ItemActionListener<HomeworkResult>?) : RecyclerView.ViewHolder(itemView) {
    /**
     * Set on each bind and read later by the click listeners from the initializer. A click before
     * the first bind would throw, since the property is lateinit.
     */
    private lateinit var homeworkResult: HomeworkResult
    private val simpleMode: Boolean

    /**
     * Each action carries a numeric id: comment 1, rate 2, review 3, pass 4, excellent 5, light up
     * 6, more 7, evaluation 8. The ids let an ItemActionListener tell which button was pressed.
     */
    private val lightUpAction : ActionViewModel
    private val commentAction : ActionViewModel
    private val reviewAction : ActionViewModel
    private val passAction : ActionViewModel
    private val excellentAction : ActionViewModel
    private val evaluationAction : ActionViewModel
    private val moreAction : ActionViewModel
    private val rateAction : ActionViewModel

    /**
     * Preset button orders. Each list holds the same ActionViewModel instances as the fields
     * above, so changing lightUpAction's icon or text in bind shows up in every list that contains
     * it.
     */
    private val otherReviewActions : ArrayList<ActionViewModel>
    private val otherRevisitActions : ArrayList<ActionViewModel>
    private val otherPassActions : ArrayList<ActionViewModel>
    private val selfReviewActions : ArrayList<ActionViewModel>
    private val selfRevisitActions : ArrayList<ActionViewModel>
    private val selfPassActions : ArrayList<ActionViewModel>
    private val studentActions : ArrayList<ActionViewModel>

    private val actionListener: ItemActionListener<HomeworkResult>?
    fun bind(bean: HomeworkResultWrapper) {
        // isSelfCreated is true when the result's message creator id equals the current user's id.
        // canEvaluate comes from rank access in the result's classroom.
        homeworkResult = bean.homeworkResult
        // 是否是自己发布的作业
        isSelfCreated = StringHelper.equalsNullSafe(homeworkResult.messageCreatorId, Myself.get().userId)
        isAppraisable = MessagePermissions.isAdminOfClassroom(homeworkResult.classroomId) //是否可以进行评价
        val canEvaluate: Boolean = ClassroomUserFacade.getInstance().hasRankAccess(homeworkResult.classroomId)

        //初始化点亮的图标
        if (homeworkResult.isPraise) {
            lightUpAction.imageResId = R.drawable.icon_20px_pressed
            lightUpAction.text = itemView.context.resources.getString(R.string.light_up_cancel)
        } else {
            lightUpAction.imageResId = R.drawable.icon_20px_bulb
            lightUpAction.text = itemView.context.resources.getString(R.string.light_up)
        }
        // 初始化优秀图标
        if (isSelfCreated) {
            if (homeworkResult.isHighQuality) {
                excellentAction.text = itemView.context.resources.getString(R.string.homework_cancel_excellent)
                excellentAction.imageResId = R.drawable.icon_20px_excellent_selected
            } else {
                excellentAction.text = itemView.context.resources.getString(R.string.homework_set_excellent)
                excellentAction.imageResId = R.drawable.icon_20px_excellent
            }
        }

        // 设置操作按钮
        if (isSelfCreated) {
            if (canEvaluate) {
                if (StringHelper.equalsNullSafe(homeworkResult.status, "Review")) {
                    val avFunction = itemView.findViewById<ActionView>(R.id.avFunction)
                    avFunction.setData(selfRevisitActions, actionListener, homeworkResult, adapterPosition)
                } else if (StringHelper.equalsNullSafe(homeworkResult.status, "Pass")) {
                    val avFunction = itemView.findViewById<ActionView>(R.id.avFunction)
                    avFunction.setData(selfPassActions, actionListener, homeworkResult, adapterPosition)
                } else {
                    val avFunction = itemView.findViewById<ActionView>(R.id.avFunction)
                    avFunction.setData(selfReviewActions, actionListener, homeworkResult, adapterPosition)
                }
            } else {
                if (StringHelper.equalsNullSafe(homeworkResult.status,"Review")) {
                    val avFunction = itemView.findViewById<ActionView>(R.id.avFunction)
                    avFunction.setData(otherRevisitActions, actionListener, homeworkResult, adapterPosition)
                } else if (StringHelper.equalsNullSafe(homeworkResult.status,"Pass")) {
                    val avFunction = itemView.findViewById<ActionView>(R.id.avFunction)
                    avFunction.setData(otherPassActions, actionListener, homeworkResult, adapterPosition)
                } else {
                    val avFunction = itemView.findViewById<ActionView>(R.id.avFunction)
                    avFunction.setData(otherReviewActions, actionListener, homeworkResult, adapterPosition)
                }
            }
        } else {
            val avFunction = itemView.findViewById<ActionView>(R.id.avFunction)
            avFunction.setData(studentActions, actionListener, homeworkResult, adapterPosition)
        }

        // The accessibility text of the evaluation button depends on simpleMode. When the user
        // cannot evaluate, the description is cleared so a recycled view does not announce a stale
        // label. getEvaluationView can return null, which is checked in each branch.
        if (canEvaluate) {
            if (simpleMode) {
                val evaluationView = itemView.findViewById<ActionView>(R.id.avFunction).getEvaluationView()
                if (evaluationView != null) {
                    AccessibilityHelper.setDescriptionFromRes(evaluationView, R.string.homework_detail_20108_1)
                }
            } else {
                val evaluationView = itemView.findViewById<ActionView>(R.id.avFunction).getEvaluationView()
                if (evaluationView != null) {
                    AccessibilityHelper.setDescriptionFromRes(evaluationView, R.string.evaluation_homework_list_20102_8)
                }
            }
        } else {
            val evaluationView = itemView.findViewById<ActionView>(R.id.avFunction).getEvaluationView()
            if (evaluationView != null) {
                evaluationView.contentDescription = null
            }
        }

        // The layout is hidden first and this block only makes it visible again. The simpleMode and
        // !canEvaluate checks below run afterwards, so they win and hide it again.
        itemView.findViewById<RelativeLayout>(R.id.evaluateLayout).visibility = View.GONE
        // The banner is shown when the result has an appraisal and one of two cases holds. If the
        // creator is an admin of the classroom, appraisalTotal is put into the text. Otherwise, if
        // the result is a family one, a fixed line is shown.
        if (homeworkResult.isAppraisal) {
            if (isSelfCreated && isAppraisable) {
                val rl = itemView.findViewById<RelativeLayout>(R.id.evaluateLayout)
                rl.visibility = View.VISIBLE
                val tv = itemView.findViewById<TextView>(R.id.evaluateTv)
                tv.text = itemView.context.getString(R.string.homework_evaluate, homeworkResult.appraisalTotal)
            } else if (homeworkResult.isFamily) {
                val rl = itemView.findViewById<RelativeLayout>(R.id.evaluateLayout)
                rl.visibility = View.VISIBLE
                val tv = itemView.findViewById<TextView>(R.id.evaluateTv)
                tv.text = itemView.context.getString(R.string.teacher_has_evalution)
            }
        }

        if (simpleMode) {
            val layout = itemView.findViewById<RelativeLayout>(R.id.evaluateLayout)
            layout.visibility = View.GONE
        }

        // 设置作业显示的成绩
        if (!canEvaluate) {
            // Users without rank access see the mark instead of the evaluate banner.
            val evaluateLayout = itemView.findViewById<RelativeLayout>(R.id.evaluateLayout)
            evaluateLayout.visibility = View.GONE
            val mark = homeworkResult.resultMark
            // markType falls back to an empty string when the mark's type is null, so it then
            // matches neither SCORE nor STAR and the score layout is hidden.
            var markType: Any = ""
            if (mark != null) {
                markType = mark.resultMarkType ?: ""
            }

            // 需要显示成绩且有成绩时才显示
            if (homeworkResult.isShowMark && mark != null) {
                // scoreLayout and starBar are shown first, and each type branch then hides what it
                // does not use. SCORE shows the number and hides the stars. STAR formats the score
                // text with an empty argument and draws stars. Any other type hides the whole
                // score layout.
                val scoreLayout = itemView.findViewById<LinearLayout>(R.id.scoreLayout)
                scoreLayout.visibility = View.VISIBLE
                var starBar = itemView.findViewById<LinearLayout>(R.id.starBar)
                starBar.visibility = View.VISIBLE

                // 按照成绩类型来显示
                if (markType == HomeworkResultMark.Type.SCORE) {
                    var scoreTv = itemView.findViewById<TextView>(R.id.scoreTv)
                    scoreTv.text = itemView.context.getString(R.string.homework_result_score, mark.score.toString())
                    starBar = itemView.findViewById(R.id.starBar)
                    starBar.visibility = View.GONE
                } else if (markType == HomeworkResultMark.Type.STAR) {
                    val scoreTv = itemView.findViewById<TextView>(R.id.scoreTv)
                    scoreTv.text = itemView.context.getString(R.string.homework_result_score, "")
                    starBar = itemView.findViewById(R.id.starBar)
                    renderStars(starBar, mark.score)
                } else {
                    val scoreLayout = itemView.findViewById<LinearLayout>(R.id.scoreLayout)
                    scoreLayout.visibility = View.GONE
                }
            } else {
                val scoreLayout = itemView.findViewById<LinearLayout>(R.id.scoreLayout)
                scoreLayout.visibility = View.GONE
            }
        }
        //设置赞的头像
        val praiseList = homeworkResult.praiseList
        val multiAvatarView = itemView.findViewById<MultiAvatarVIew>(R.id.multiAvatarView)
        // Hidden for a null or empty praise list, but setImages below still receives the list
        // either way.
        multiAvatarView.visibility = if (praiseList == null || praiseList.isEmpty()) View.GONE else View.VISIBLE

        itemView.findViewById<MultiAvatarVIew>(R.id.multiAvatarView).setImages(homeworkResult.praiseList)
                .bindImages(object : ImageLoader {
                    // Praise entries are treated as user ids. Each one is looked up in the
                    // result's classroom and that user's avatar is loaded, with an empty string
                    // passed when the avatar is null. Non-String entries and unknown users leave
                    // the ImageView untouched.
                    override fun <T : Any?> load(imageView: ImageView, image: T?) {
                        if (image is String) {
                            val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(image, homeworkResult.classroomId)
                            if (user != null) {
                                ImageLoaderUtils.loadAvatar(itemView.context, user.avatar ?: "", imageView)
                            }
                        }
                    }

                })
        val lightCountView = itemView.findViewById<TextView>(R.id.lightCountTv)
        // The count text appears only for a non-empty list. For example, three praises format
        // homework_light_count with 3, while null or zero gives an empty string.
        val lightCountStr = if (homeworkResult.praiseList != null) {
            val count = homeworkResult.praiseList.size
            if (count > 0) {
                itemView.context.resources.getString(R.string.homework_light_count, count)
            } else {
                ""
            }
        } else {
            ""
        }
        lightCountView.text = lightCountStr
    }

    /**
     * Clamps the score to between 0 and 4 stars. A score of 7 draws 4, a score of -2 draws none,
     * and a score of 3 draws 3. Only the first star is created with the flag set to true.
     */
    private fun renderStars(starBar: LinearLayout, score: Int) {
        // 星星数量限制在 0 到 4 之间
        val starNumber = minOf(4, maxOf(0, score))
        var index = 0
        // Clears the stars from a previous bind. Otherwise a recycled row would add new stars to
        // its old ones.
        starBar.removeAllViews()
        while (index < starNumber) {
            val view = HomeworkResultHelper2.createStarView(starBar.context, index == 0)
            starBar.addView(view)
            index++
        }
    }

    /**
     * Builds the action models once per holder, taking their texts from the item view's resources.
     * bind later changes only the light-up and excellent entries.
     */
    init {
        this.actionListener = actionListener
        this.simpleMode = simpleMode

        commentAction = ActionViewModel(1,
                R.drawable.icon_20px_comment,
                itemView.context.resources.getString(R.string.person_comment))
        rateAction = ActionViewModel(2,
                R.drawable.icon_20px_star,
                itemView.context.resources.getString(R.string.person_rate))
        evaluationAction = ActionViewModel(8,
                R.drawable.icon_20px_star,
                itemView.context.resources.getString(R.string.evaluation))
        reviewAction = ActionViewModel(3,
                R.drawable.icon_20px_correction,
                itemView.context.resources.getString(R.string.homework_review))
        passAction = ActionViewModel(4,
                R.drawable.icon_20px_through,
                itemView.context.resources.getString(R.string.homework_pass))
        excellentAction = ActionViewModel(5,
                R.drawable.icon_20px_excellent,
                itemView.context.resources.getString(R.string.homework_set_excellent))
        lightUpAction = ActionViewModel(6,
                R.drawable.icon_20px_bulb,
                itemView.context.resources.getString(R.string.light_up))
        moreAction = ActionViewModel(7,
                R.drawable.icon_20px_more_circle,
                itemView.context.resources.getString(R.string.voice_more))

        otherReviewActions = arrayListOf(lightUpAction, commentAction, reviewAction, passAction, moreAction)
        otherRevisitActions = arrayListOf(lightUpAction, commentAction, passAction, excellentAction, rateAction)
        otherPassActions = arrayListOf(lightUpAction, commentAction, reviewAction, excellentAction, rateAction)

        selfReviewActions = arrayListOf(commentAction, evaluationAction, reviewAction, passAction, moreAction)
        selfRevisitActions = arrayListOf(commentAction, evaluationAction, passAction, excellentAction, lightUpAction)
        selfPassActions = arrayListOf(commentAction, evaluationAction, reviewAction, excellentAction, lightUpAction)
        studentActions = arrayListOf(commentAction, lightUpAction)

        // Listeners are attached only when a callback is given. Both read adapterPosition and
        // homeworkResult at click time, so they report the row bound at that moment. The evaluate
        // layout passes 0 as the last argument of onResultClickWithId.
        callback?.let { cb->
            itemView.findViewById<MultiAvatarVIew>(R.id.multiAvatarView).setOnClickListener { view ->
                cb.onResultMark(view, adapterPosition, homeworkResult)
            }
            itemView.findViewById<RelativeLayout>(R.id.evaluateLayout).setOnClickListener { view ->
                cb.onResultClickWithId(view, adapterPosition, homeworkResult, 0)
            }
        }
    }
}
