/*
 * Shows a frameless, full-window dialog with publish entries laid out in a three-column grid, and
 * opens the matching compose screen when one is tapped. newInstance packs the role, classroom id,
 * live permission and request code into the arguments. onCreate reads them back and builds the
 * item views, so the list exists before onViewCreated positions and animates it. Each item's
 * integer type is copied into its view tag. onClick reads that tag, logs analytics for some types
 * and passes the code to launchSend, which maps it to a compose activity. The two launchSend
 * overloads share one code table: one starts from a Context and the other from a Fragment.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.region.DensityUtils
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchCard
import kotlinx.android.synthetic.main.dialog_select_release.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.activity.activity.SendActivityActivity
import org.ixnozo.blackboard.android.features.message.common.widget.ReleaseItemView
import org.ixnozo.blackboard.android.features.message.homework.activity.SendHomeworkActivity
import org.ixnozo.blackboard.android.features.message.live.activity.SendLiveActivity
import org.ixnozo.blackboard.android.features.message.notice.activity.SendNoticeActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralQuestionBankActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.SendPunchActivity
import org.ixnozo.blackboard.android.features.message.survey.activity.SendSurveyActivity
import org.ixnozo.blackboard.android.features.message.survey.convert.SurveyDraftStore
import org.ixnozo.blackboard.android.features.message.topic.activity.SendDiscussActivity
import org.ixnozo.blackboard.android.model.IConstant
import org.ixnozo.blackboard.android.model.draft.ActivityDraft
import org.ixnozo.blackboard.android.model.draft.HomeworkDraft
import org.ixnozo.blackboard.android.model.draft.LiveDraft
import org.ixnozo.blackboard.android.model.draft.NoticeDraft
import org.ixnozo.blackboard.android.model.draft.PunchDraft
import org.ixnozo.blackboard.android.model.draft.TopicDraft
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 发布消息页面
 */
class ReleaseMessageDialog : BaseDialogFragment(),
    View.OnClickListener {

    /**
     * Role passed by newInstance. onViewCreated shows the achievement entry only for COMMON,
     * MANAGER and ADMIN; any other role, including null, hides it.
     */
    private var role: Classroom.Role? = null
    /**
     * When true, buildItems adds the live entry (code 7). It is read once in onCreate, so it must
     * already be in the arguments when the fragment is created.
     */
    private var hasLivePermission: Boolean = false

    /**
     * Empty when no classroom id was given, and canUseOralCalculate then allows the
     * oral-calculation entry. The id is forwarded unchanged to every compose screen.
     */
    private var classroomId: String = ""
    /**
     * Request code forwarded to launchSend; it is -1 when the argument is absent.
     */
    private var reqCode = -1

    /**
     * Entries in display order. The index decides the grid cell and the animation delay, and
     * items[0] supplies the measured height used for every cell.
     */
    private val items: MutableList<ReleaseItemView> = mutableListOf()

    /**
     * Builds the entries here rather than in onCreateView, so the list is filled before
     * onViewCreated lays it out.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        role = arguments?.getSerializable("role") as? Classroom.Role
        // newInstance stores the id and the live flag with putSerializable. Because the stored
        // objects are a String and a Boolean, getString and getBoolean read them back.
        classroomId = arguments?.getString("classroom_id") ?: ""
        hasLivePermission = arguments?.getBoolean("has_live_permission", false) ?: false
        reqCode = arguments?.getInt("req_code", -1) ?: -1
        buildItems()
    }

    /**
     * Creates the entries in a fixed order: notice, homework, punch, topic, survey, activity, then
     * live and oral calculation when allowed, then spoken. For example, without live permission
     * but with oral calculation there are 8 entries, so the grid has 3 rows with two cells in the
     * last one.
     */
    private fun buildItems() {
        var item = ReleaseItemView(requireContext()).apply {
            setDesc(getString(R.string.msg_category_notice))
            setIconDrawable(R.drawable.icon_60px_ring)
            setItemType(1)
            contentDescription = getString(R.string.send_notice_20041_3)
        }
        items.add(item)
        item = ReleaseItemView(requireContext()).apply {
            setDesc(getString(R.string.homework))
            setIconDrawable(R.drawable.icon_60px_practise)
            setItemType(6)
            contentDescription = getString(R.string.send_practice_20041_2)
        }
        items.add(item)
        item = ReleaseItemView(requireContext()).apply {
            setDesc(getString(R.string.msg_category_punch_title))
            setIconDrawable(R.drawable.icon_60px_clock_in)
            setItemType(3)
            contentDescription = getString(R.string.send_punch_20041_4)
        }
        items.add(item)
        item = ReleaseItemView(requireContext()).apply {
            setDesc(getString(R.string.msg_category_topic))
            setIconDrawable(R.drawable.icon_60px_discuss)
            setItemType(2)
            contentDescription = getString(R.string.send_discuss_20041_5)
        }
        items.add(item)
        item = ReleaseItemView(requireContext()).apply {
            setDesc(getString(R.string.msg_category_survey))
            setIconDrawable(R.drawable.icon_60px_investigate)
            setItemType(4)
            contentDescription = getString(R.string.send_survey_20041_6)
        }
        items.add(item)
        item = ReleaseItemView(requireContext()).apply {
            setDesc(getString(R.string.msg_category_activity))
            setIconDrawable(R.drawable.icon_60px_exercise)
            setItemType(5)
            contentDescription = getString(R.string.send_activity_20041_7)

        }
        items.add(item)
        // The live entry is appended only with permission, which shifts every later entry along by
        // one cell.
        if (hasLivePermission) {
            item = ReleaseItemView(requireContext()).apply {
                setDesc(getString(R.string.msg_category_live))
                setIconDrawable(R.drawable.icon_60px_live_streaming)
                type = 7
            }
            items.add(item)
        }
        if (canUseOralCalculate()) {
            item = ReleaseItemView(requireContext()).apply {
                setDesc(getString(R.string.msg_category_oral_calculate))
                setIconDrawable(R.drawable.icon_60px_mathexercise)
                type = 8
                contentDescription = getString(R.string.send_oral_calculate_20041_59)
            }
            items.add(item)
        }
        item = ReleaseItemView(requireContext()).apply {
            setDesc(getString(R.string.msg_category_spoken))
            setIconDrawable(R.drawable.icon_60px_readexercise)
            setItemType(9)
            contentDescription = getString(R.string.send_spoken_20041_61)
        }
        items.add(item)

        // Every entry starts INVISIBLE so it is not seen at its resting place before its fly-in
        // begins. The tag carries the type code that onClick dispatches on, so each entry's type
        // must be the code launchSend expects. The dot reflects whether hasDraft finds a saved
        // draft for that code.
        items.forEach {
            it.visibility = View.INVISIBLE
            it.setOnClickListener(this)
            it.tag = it.type
            it.setDraftDotVisible(hasDraft(it.type))
        }
    }

    /**
     * Allows oral calculation when no classroom id is set. Otherwise it allows it only when the
     * stored classroom's role is ADMIN or MANAGER, so a classroom that getClassroom returns as
     * null yields false.
     */
    private fun canUseOralCalculate(): Boolean {
        if (!StringUtils.isEmpty(classroomId)) {
            var classroomVo = ClassroomFacade.getInstance().getClassroom(classroomId, false)
            return classroomVo?.role == Classroom.Role.ADMIN || classroomVo?.role == Classroom.Role.MANAGER
        } else {
            return true
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setStyle(2, 0)
        return inflater.inflate(R.layout.dialog_select_release, container, false)
    }

    /**
     * Sizes the window once it exists: full width, as tall as the host activity's visible display
     * frame, and with no dimming behind it.
     */
    override fun onStart() {
        super.onStart()
        val h = getVisibleHeight(activity)
        dialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, h)
            attributes?.dimAmount = 0.0f
        }
    }

    /**
     * Reads the visible frame of the activity's decor view. With a null activity the Rect stays
     * empty, so the height is 0.
     */
    fun getVisibleHeight(activity: FragmentActivity?): Int {
        val r = Rect()
        activity?.window?.decorView?.getWindowVisibleDisplayFrame(r)
        return r.height()
    }

    /**
     * Closes the menu whenever the fragment stops, for example after a compose screen opens over
     * it, so it does not reappear on return.
     */
    override fun onStop() {
        super.onStop()
        dismiss()
    }

    /**
     * Measures items[0] with a loose AT_MOST spec to get its natural height, and that height is
     * reused for every cell.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        // 将选项添加到菜单中
        items[0].measure(
            View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 1, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 1, View.MeasureSpec.AT_MOST)
        )

        // Ceiling of size / 3: 7, 8 or 9 entries give 3 rows, and 6 give 2.
        val rows = if (items.size % 3 == 0) items.size / 3 else items.size / 3 + 1
        // Each of the three columns takes a third of the app's screen width.
        val itemWidth = ContentUtils.getScreenWidthOfApp() / 3
        val itemHeight = items[0].measuredHeight

        // paddingTop is both the gap between rows and the gap above the bottom band; paddingBottom
        // keeps the whole grid 160dp higher than that.
        val paddingTop = ContentUtils.dpToPx(context, 25f)
        val paddingBottom = ContentUtils.dpToPx(160f)
        // Adds views from last to first, so earlier entries are added later and are drawn above
        // later ones where they overlap.
        for (i in items.size - 1 downTo 0) {
            val item = items[i]
            val layoutParams = FrameLayout.LayoutParams(itemWidth, itemHeight)
            // Row is counted from 1 at the top. Cells are anchored to the bottom, so upper rows
            // get larger bottom margins. With 9 entries, rows = 3: entry 0 (row 1) gets
            // paddingBottom + paddingTop + 2 * (paddingTop + itemHeight), and entry 8 (row 3) gets
            // paddingBottom + paddingTop.
            val row = i / 3 + 1
            layoutParams.gravity = Gravity.BOTTOM
            // Column i % 3 times the cell width; for example, entry 4 lands in the middle column.
            layoutParams.leftMargin = (i % 3) * itemWidth
            layoutParams.bottomMargin =
                paddingBottom + paddingTop + (rows - row) * (paddingTop + itemHeight)
            content.addView(item, layoutParams)
        }
        // 为"发布消息"文本设置位置
        val tvReleaseMsgLayoutParams: FrameLayout.LayoutParams =
            tv_release_message.layoutParams as FrameLayout.LayoutParams
        tvReleaseMsgLayoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // Places the title 30dp above the top row. It reads items[0]'s layout params, so it must
        // run after the loop has added the items.
        tvReleaseMsgLayoutParams.bottomMargin = (items[0].layoutParams as FrameLayout.LayoutParams).bottomMargin +
                itemHeight + ContentUtils.dpToPx(context, 30f)

        // Both the close button and the background container dismiss the dialog. Taps on entries
        // go to onClick instead, because each entry has its own listener.
        btn_close.setOnClickListener {
            EventDispatcher.onViewClick(it)
            dismiss()
        }
        content.setOnClickListener {
            EventDispatcher.onViewClick(it)
            dismiss()
        }
        // For other roles the achievement entry is set INVISIBLE rather than GONE, which keeps its
        // space in the layout.
        if (role == Classroom.Role.COMMON || role == Classroom.Role.MANAGER || role == Classroom.Role.ADMIN) {
            parent_achievement.visibility = View.VISIBLE
            parent_achievement.setOnClickListener {
                EventDispatcher.onViewClick(it)
                StatService.onEvent(context, "menu_add_score", getString(R.string.menu_add_score))
                openAchievement()
            }
        } else {
            parent_achievement.visibility = View.INVISIBLE
        }
        // 开始动画
        // 距离上一个控件从屏幕下划上来的时间
        val delta: Long = 60
        // 当前控件从屏幕下块上来的耗时
        val duration: Long = 400
        val closeButton = btn_close
        closeButton.visibility = View.INVISIBLE
        // Each entry slides up from 650 px below, overshoots 12dp above its place and settles at
        // 0. Start delays step by 60 ms, beginning at 60 ms. With 9 entries the last one starts at
        // 540 ms and ends at 940 ms.
        items.forEachIndexed { index, d ->
            val animator = ObjectAnimator.ofFloat(
                d,
                "translationY",
                650f,
                -DensityUtils.dpToPx(context, 12f).toFloat(),
                0f
            )
            animator.startDelay = (index + 1) * delta
            animator.duration = duration
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.addListener(object : AnimatorListenerAdapter() {
                // An entry becomes visible only when its own animation starts, pairing with the
                // INVISIBLE state set in buildItems.
                override fun onAnimationStart(animation: Animator) {
                    // 需要等到最后一个控件开始动才开始飞入
                    if (index == items.size - 1) {
                        try {
                            closeButton.visibility = View.VISIBLE
                            val y: Float = DensityUtils.dpToPx(context, 90f).toFloat()
                            val animatorSet = AnimatorSet()
                            val translationY = ObjectAnimator.ofFloat(
                                btn_close,
                                "translationY",
                                y,
                                -DensityUtils.dpToPx(context, 4f).toFloat(),
                                0f
                            )
                            val rotate = ObjectAnimator.ofFloat(
                                btn_close,
                                "rotation",
                                0f,
                                360f
                            )
                            val alpha =
                                ObjectAnimator.ofFloat(btn_close, "alpha", 0.5f, 1f)
                            animatorSet.playTogether(translationY, rotate, alpha)
                            animatorSet.duration = 400
                            animatorSet.start()
                        } catch (ex: Exception) {}
                    }
                    d.visibility = View.VISIBLE
                }
            })
            animator.start()
        }
    }

    /**
     * Opens the achievement screen with an ACTION_VIEW intent whose data is the app's scheme
     * followed by IConstant.SEND_ACHIEVEMENT. startActivity throws if no activity handles that
     * URI.
     */
    private fun openAchievement() {
        val achievement = IConstant.SEND_ACHIEVEMENT
        val uri: Uri = Uri.parse("xhb_blackboard:\\" + achievement)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * Maps a type code to its draft store. Codes 8 and 9, and any unknown code, have no draft, so
     * no dot is shown.
     */
    private fun hasDraft(i: Int): Boolean {
        return when (i) {
            1 -> NoticeDraft.hasDraft()
            2 -> TopicDraft.hasDraft()
            3 -> PunchDraft.hasDraft()
            4 -> SurveyDraftStore.hasDraft()
            5 -> ActivityDraft.hasDraft()
            6 -> HomeworkDraft.hasDraft()
            7 -> LiveDraft.hasDraft()
            else -> false
        }
    }

    /**
     * Builds the window with the dialog_share theme instead of the default dialog theme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.dialog_share)
    }

    /**
     * 点击各个item后进入发布消息界面
     */
    override fun onClick(view: View) {
        // view.tag is the type code set in buildItems, so only views tagged with an Int may reach
        // this listener.
        EventDispatcher.onViewClick(view)
        val i: Int = view.tag as Int
        var action = ""
        var event = ""
        // Analytics are logged only for notice, topic, survey and activity. Other codes leave
        // action and event empty, so the check below skips logging.
        when (i) {
            1 -> {
                action = getString(R.string.menu_add_notice)
                event = "menu_add_notice"
            }
            2 -> {
                action = getString(R.string.menu_add_chat)
                event = "menu_add_chat"
            }
            4 -> {
                action = getString(R.string.menu_add_survey)
                event = "menu_add_surve"
            }
            5 -> {
                action = getString(R.string.menu_add_activity)
                event = "menu_add_activit"
            }
        }
        if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(action)) {
            StatService.onEvent(
                context,
                event,
                action
            )
        }
        // Homework opens with the type of a saved homework draft if one exists, otherwise COMMON.
        // Other codes ignore this value.
        var homeWorkType = Homework.Type.COMMON
        if (6 == i) {
            val d = HomeworkDraft.get()
            if (d != null) {
                homeWorkType = d.homeworkType
            }
        }
        // When hosted by a parent fragment, the screen is started through that fragment; otherwise
        // it is started through the context.
        if (parentFragment != null) {
            launchSend(
                requireParentFragment(),
                i,
                classroomId = classroomId,
                homeworkType = homeWorkType,
                reqCode = reqCode
            )
        } else {
            launchSend(
                requireContext(),
                i,
                classroomId = classroomId,
                homeworkType = homeWorkType,
                reqCode = reqCode
            )
        }
        // Dismissed right after the launch call returns.
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Puts the four values into the arguments that onCreate reads. Without these arguments
         * role is null, classroomId is empty and reqCode is -1.
         */
        @JvmStatic
        fun newInstance(
            role: Classroom.Role,
            classroomId: String,
            hasLivePermission: Boolean,
            reqCode: Int
        ): ReleaseMessageDialog {
            val b = Bundle().apply {
                putSerializable("role", role)
                putSerializable("classroom_id", classroomId)
                putSerializable("has_live_permission", hasLivePermission)
                putInt("req_code", reqCode)
            }
            return ReleaseMessageDialog().apply {
                arguments = b
            }
        }

        /**
         * Starts the compose screen for a type code from a Context: 1 notice, 2 topic, 3 punch, 4
         * survey, 5 activity, 6 homework, 7 live, 8 oral-calculation question bank, 9 spoken
         * publish. Any other code does nothing. punchMode is used only by code 3, and homeworkType
         * only by code 6.
         */
        @JvmStatic
        fun launchSend(
            context: Context,
            itemType: Int,
            source: Int = 1,
            classroomId: String? = null,
            message: Message? = null,
            extra: String? = null,
            punchMode: PunchCard.PunchMode = PunchCard.PunchMode.COMMON,
            homeworkType: Homework.Type = Homework.Type.COMMON,
            reqCode: Int = 1
        ) {
            when (itemType) {
                1 -> {
                    SendNoticeActivity.start(
                        context,
                        source,
                        classroomId,
                        message,
                        extra,
                        reqCode
                    )
                }
                2 -> {
                    SendDiscussActivity.start(
                        context,
                        source,
                        classroomId,
                        message,
                        extra,
                        reqCode
                    )
                }
                3 -> {
                    SendPunchActivity.launch(
                        context,
                        source,
                        classroomId,
                        message,
                        extra,
                        punchMode,
                        reqCode
                    )
                }
                4 -> {
                    SendSurveyActivity.start(
                        context,
                        source,
                        classroomId,
                        message,
                        extra,
                        reqCode
                    )
                }
                5 -> {
                    SendActivityActivity.startFromContext(context, source, classroomId, message, extra, reqCode)
                }
                6 -> {
                    SendHomeworkActivity.start(
                        context,
                        source,
                        classroomId,
                        message,
                        extra,
                        homeworkType,
                        reqCode
                    )
                }
                7 -> {
                    SendLiveActivity.startFromContext(
                        context,
                        source,
                        classroomId,
                        message,
                        extra,
                        reqCode
                    )
                }
                // Codes 8 and 9 take only the classroom id. They need the context to be an
                // Activity and a BaseActivity respectively, otherwise the cast throws.
                8 -> {
                    OralQuestionBankActivity.start(
                        context as Activity, classroomId = classroomId
                    )
                }
                9 -> {
                    ContentUtils.openSpokenPublish(context as BaseActivity, classroomId)
                }
            }
        }

        /**
         * Uses the same code table as the Context overload, but starts screens from the given
         * fragment. Its reqCode defaults to -1, while the Context overload defaults to 1.
         */
        @JvmStatic
        fun launchSend(
            fragment: Fragment,
            itemType: Int,
            source: Int = 1,
            classroomId: String? = null,
            message: Message? = null,
            extra: String? = null,
            punchMode: PunchCard.PunchMode = PunchCard.PunchMode.COMMON,
            homeworkType: Homework.Type = Homework.Type.COMMON,
            reqCode: Int = -1
        ) {
            when (itemType) {
                1 -> {
                    SendNoticeActivity.start(
                        fragment,
                        source,
                        classroomId,
                        message,
                        extra,
                        reqCode
                    )
                }
                2 -> {
                    SendDiscussActivity.start(
                        fragment,
                        source,
                        classroomId,
                        message,
                        extra,
                        reqCode
                    )
                }
                3 -> {
                    SendPunchActivity.launch(
                        fragment,
                        source,
                        classroomId,
                        message,
                        extra,
                        punchMode,
                        reqCode
                    )
                }
                4 -> {
                    SendSurveyActivity.start(
                        fragment,
                        source,
                        classroomId,
                        message,
                        extra,
                        reqCode
                    )
                }
                5 -> {
                    SendActivityActivity.startFromFragment(fragment, source, classroomId,  message, extra, reqCode)
                }
                6 -> {
                    SendHomeworkActivity.start(
                        fragment,
                        source,
                        classroomId,
                        message,
                        extra,
                        homeworkType,
                        reqCode
                    )
                }
                7 -> {
                    SendLiveActivity.startFromFragment(
                        fragment,
                        source,
                        classroomId,
                        message,
                        extra,
                        reqCode
                    )
                }
                // Needs the fragment to be attached to an activity, and code 9 further needs that
                // activity to be a BaseActivity.
                8 -> {
                    OralQuestionBankActivity.start(
                        fragment.requireActivity(), classroomId = classroomId
                    )
                }
                9 -> {
                    ContentUtils.openSpokenPublish(fragment.activity as BaseActivity, classroomId)
                }
            }
        }
    }
}
