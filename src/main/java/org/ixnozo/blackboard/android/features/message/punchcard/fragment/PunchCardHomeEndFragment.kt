/*
 * Shows the summary of an ended punch card task for the Message passed in through newInstance.
 * onCreate reads the message from the fragment arguments, and onViewCreated fills the count views
 * and attaches the click handlers, in that order. The counts come from the punch card's result and
 * fall back to 0. The evaluation entry is shown only for fast punch tasks once the first task's
 * punch time has passed. Each click handler reads the same stored message to open statistics,
 * class progress or evaluation.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.mobstat.StatService
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.BaseFragment
import com.ixravel.coremedia.core.Starter
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.model.Message
import kotlinx.android.synthetic.main.layout_punch_card_home_end.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchStatisticsActivity
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchCardActions
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 打卡作业管理首页（已结束）
 */
class PunchCardHomeEndFragment : BaseFragment() {

    /**
     * Assigned once in onCreate and then read by bindCounts and every click handler.
     */
    private var message: Message? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one newInstance writes, and this runs before onViewCreated binds
        // the views.
        message = arguments?.getSerializable("MESSAGE") as Message
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.layout_punch_card_home_end, container, false)

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        bindCounts()
        bindClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * 显示试卷/打卡数统计
     */
    private fun bindCounts() {
        // The labels are fixed strings, and only the content views below depend on the message.
        fullNumberTv.text = resources.getString(R.string.punch_full_attendance_count)
        resultNumberTv.text = resources.getString(R.string.punch_result_count_1)

        // With no message, the content views keep whatever the layout gives them.
        message?.let {
            // The counts start at 0, so a missing punchcard or result shows "0/0" and "0".
            var totalFamilyCount = 0
            var resultNumber = 0
            var joinPersons = 0
            val punchcard = it.punchcard
            if (punchcard != null) {
                val result = punchcard.result
                if (result != null) {
                    resultNumber = result.resultNumber
                    joinPersons = result.joinPersons
                    totalFamilyCount = result.totalFamilyCount
                }
                val receipt = it.receipt
                // A missing receipt or item gives 0, so the time check below then passes for any
                // current time.
                val firstTaskPunchTime = receipt?.punchCardItem?.firstTaskPunchTime ?: 0
                // Visibility is set only when a punchcard exists, otherwise the layout default
                // stays.
                if (punchcard.isFastPunch && System.currentTimeMillis() >= firstTaskPunchTime) {
                    evaluateTv.visibility = View.VISIBLE
                } else {
                    evaluateTv.visibility = View.GONE
                }
            }

            // For example, 12 joined out of 30 families shows "12/30".
            fullNumberContentTv.text = joinPersons.toString() + "/" + totalFamilyCount.toString()
            resultNumberContentTv.text = resultNumber.toString()
        }
    }

    private fun bindClickListeners() {
        // 进入统计界面
        punchCardStatisticsTv.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            val isIndexStem = PunchCardActions.getRemainDays(message)
            // The message or punchcard id may be null here, and they are passed on as they are.
            PunchStatisticsActivity.start(hostActivity,  message?.punchcard?.id,  5,  0,  isIndexStem)
        }

        // 进入班级进度
        classProgressTv.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            // The event is logged before the message check, so it is recorded even when nothing
            // opens.
            StatService.onEvent(Starter.context, "btn_punchtask_stu_improve", getString(R.string.btn_punchtask_stu_improve))
            message?.let {
                // When the host is not a BaseActivity, the click only logs the event.
                if (hostActivity is BaseActivity) {
                    val isAdmin = MessagePermissions.isClassroomAdmin(it)
                    ContentUtils.openPunchContrast(hostActivity as BaseActivity, isAdmin, it.id)
                }
            }
        }

        // 立即测评
        evaluateTv.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            message?.let {
                val punchcard = it.punchcard
                val punchCardStem = punchcard.punchStem
                // An observer is treated the same as the message's own sender.
                val fromMine = it.isFromMine || it.isObserver
                if (hostActivity is BaseActivity) {
                    ContentUtils.openPunchEvaluate(hostActivity as BaseActivity, punchcard.id, punchCardStem, it.classroomId, fromMine)
                }
            }
        }
    }

    companion object {

        /**
         * Building the fragment here stores the message under the key that onCreate reads.
         */
        fun newInstance(message: Message): PunchCardHomeEndFragment {
            val args = Bundle()
            args.putSerializable("MESSAGE", message)
            val fragment = PunchCardHomeEndFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
