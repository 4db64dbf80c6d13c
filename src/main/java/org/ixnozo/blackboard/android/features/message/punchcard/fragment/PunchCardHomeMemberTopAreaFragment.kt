/*
 * Shows a member's punch card header: joined days over total days, the result count, and which
 * entries (class progress, evaluation, a not-punched-today notice) are visible for the receipt
 * status. onCreate reads the message from the arguments, and onViewCreated binds counts and click
 * handlers. The host can push changes through setStatus, updateMessage and updateCounts. These
 * share the fields totalDays, joinDays and resultNumber, so whichever call runs last decides the
 * shown values. View writes outside onViewCreated use null checks so they can run while no view
 * exists.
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
import com.ixravel.logic.model.Message.Receipt
import com.ixravel.logic.model.PunchReceipt.PunchReceiptStatus
import kotlinx.android.synthetic.main.layout_punch_card_home_member_top_area.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchStatusChecker
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 打卡题目的成员详情：试卷/打卡数等等信息
 */
class PunchCardHomeMemberTopAreaFragment : BaseFragment() {
    /**
     * Replaced by updateMessage. The click handlers and updateStatusViews read the current value.
     */
    private var message: Message? = null
    /**
     * Read only in bindCounts, so a setStatus call after the view exists has no effect until the
     * view is created again.
     */
    private var status: PunchReceiptStatus? = null

    /**
     * The counters keep their values between calls. bindMessage always refreshes totalDays when
     * data is present, but joinDays and resultNumber only in the OverPunch case.
     */
    private var totalDays = 0
    private var joinDays = 0
    private var resultNumber = 0 //实得份数

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = arguments?.getSerializable("MESSAGE") as Message
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.layout_punch_card_home_member_top_area, container, false)

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        bindCounts()
        bindClickListeners()
    }

    fun setStatus(status: PunchReceiptStatus?) {
        this.status = status
    }

    fun updateCounts(resultNumber: Int, joinDays: Int) {
        this.resultNumber = resultNumber
        this.joinDays = joinDays

        // totalDays comes from the last bindMessage. For example, joinDays 3 with totalDays 10
        // shows "3/10". joinDays is not clamped here, unlike resultNumber below.
        fullNumberContentTv?.text = joinDays.toString() + "/" + totalDays.toString()
        // Guards a call made before the view exists or after it is destroyed; the line above it
        // uses a safe call for the same reason.
        if (resultNumberContentTv != null) {
            // A negative count shows as 0.
            resultNumberContentTv.text = Math.max(0, resultNumber).toString()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * 显示试卷/打卡数统计
     */
    private fun bindCounts() {
        fullNumberTv.text = resources.getString(R.string.punch_personal_detail_punch_day)
        resultNumberTv.text = resources.getString(R.string.punch_result_count_1)

        message?.let {
            // bindMessage works out its own status from the message, separate from the status
            // field.
            bindMessage(it)
        }

        status?.let {
            // The status from setStatus is applied after the computed one. Its branches only make
            // views visible, so it can add entries to those already shown.
            updateStatusViews(it, message?.receipt)

        }
        // When there is no message, this is the only write of the result count during binding.
        resultNumberContentTv.text = Math.max(0, resultNumber).toString()
    }

    /**
     * 更新View显示状态
     */
    fun updateMessage(message: Message) {
        this.message = message
        bindMessage(message)
    }

    private fun bindMessage(message: Message) {
        // Comes from PunchStatusChecker, not from the status field.
        val status = PunchStatusChecker.getReceiptStatus(message)
        updateStatusViews(status, message.receipt)

        //显示打卡结果
        message.punchcard?.also {
            // For OverPunch, all three counts come from the final result, clamped at 0, so -1
            // becomes 0. Otherwise only totalDays is taken from the receipt item, and joinDays and
            // resultNumber keep the values set by updateCounts.
            if (status == PunchReceiptStatus.OverPunch) {
                val result = it.result
                if (result != null) {
                    totalDays = Math.max(0, result.totalDays)
                    joinDays = Math.max(0, result.joinDays)
                    resultNumber = Math.max(0, result.resultNumber)
                }
            } else {
                message.receipt?.let {
                    val item = it.punchCardItem
                    if (item != null) {
                        totalDays = Math.max(0, item.totalDays)
                    }
                }
            }
        }

        fullNumberContentTv?.text = joinDays.toString() + "/" + totalDays.toString()
        resultNumberContentTv?.text = Math.max(0, resultNumber).toString()
    }

    /**
     * 更新View显示状态
     */
    private fun updateStatusViews(status: PunchReceiptStatus?, receipt: Receipt?) {
        // A null view means the layout is not created yet or already destroyed, so it returns
        // before touching any view.
        if (todayNotPunchCardTv == null || status == null) {
            return
        }

        // Statuses other than these two change nothing in this block, leaving the earlier or
        // layout visibility.
        when (status) {
            PunchReceiptStatus.Needless -> {
                line.visibility = View.VISIBLE
                todayNotPunchCardTv.visibility = View.VISIBLE
                todayNotPunchCardLine.visibility = View.VISIBLE
            }

            PunchReceiptStatus.OverPunch -> {
                line.visibility = View.VISIBLE
                classProgressTv.visibility = View.VISIBLE

                if (message != null && message?.punchcard != null && message!!.punchcard.isFastPunch) {
                    evaluateEndTv.visibility = View.VISIBLE
                } else {
                    evaluateEndTv.visibility = View.GONE
                }
            }
            else -> {

            }
        }

        //如果已经是终止或者完成状态，不用显示评价入口
        val firstTaskPunchTime = receipt?.punchCardItem?.firstTaskPunchTime ?: 0
        // A missing receipt gives 0, so the check passes. If firstTaskPunchTime is still in the
        // future, the block is skipped and visibility stays as it was. OverPunch is left out
        // because the branch above already handled it.
        if (System.currentTimeMillis() >= firstTaskPunchTime && status != PunchReceiptStatus.OverPunch) {
            //快速打卡才显示评价入口
            if (message != null && message?.punchcard != null && message!!.punchcard.isFastPunch) {
                line.visibility = View.VISIBLE
                evaluateEndTv.visibility = View.VISIBLE
            } else {
                // This also hides the separator line, even when the Needless branch made it
                // visible just before.
                line.visibility = View.GONE
                evaluateEndTv.visibility = View.GONE
            }
        }
    }

    private fun bindClickListeners() {
        // 进入班级进度
        classProgressTv.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            // Logged before the message check, so it is recorded even when nothing opens.
            StatService.onEvent(Starter.context, "btn_punchtask_stu_improve", getString(R.string.btn_punchtask_stu_improve))
            message?.let {
                if (hostActivity is BaseActivity) {
                    val isAdmin = MessagePermissions.isClassroomAdmin(it)
                    ContentUtils.openPunchContrast(hostActivity as BaseActivity, isAdmin, it.id)
                }
            }
        }

        // 立即测评
        evaluateEndTv.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            // Shared with no other handler here, and it reads the message that is current at click
            // time.
            openEvaluation()
        }
    }

    /**
     * 直接开始打卡评价
     */
    private fun openEvaluation() {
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

    companion object {

        /**
         * Stores the message under the key that onCreate reads back.
         */
        fun newInstance(message: Message): PunchCardHomeMemberTopAreaFragment {
            val args = Bundle()
            args.putSerializable("MESSAGE", message)
            val fragment = PunchCardHomeMemberTopAreaFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
