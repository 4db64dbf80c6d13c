/*
 * Shows today's punch-card reminder card for a Message passed under "MESSAGE": how many have not
 * punched, who joined today, and an entry to the evaluation page. On view creation renderReceipt
 * fills the counts and avatars from the message's receipt, bindClickListeners wires navigation,
 * and observeStatistics merges in the punched-result count the ViewModel delivers after loadTask
 * is called. todayJoinCount and punchedResultCount are kept as fields so that either source can
 * redraw the shared member-count label through updateMemberCount.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchStatisticsActivity
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchCardActions
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCardRemindViewModel
import org.ixnozo.blackboard.android.features.user.common.AvatarHelper
import org.ixnozo.blackboard.android.ui.widget.commom.MultiAvatarVIew
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * 打卡提醒
 */
class PunchCardHomeRemindFragment : Fragment() {

    private var message: Message? = null
    /**
     * Set from the receipt in renderReceipt; stays 0 when the message has no punch-card item.
     */
    private var todayJoinCount: Int = 0
    /**
     * Set only by the statistics observer; 0 until the first non-null statistics arrive.
     */
    private var punchedResultCount: Int = 0
    private val avatarBinder = AvatarHelper()
    /**
     * Reused list, cleared and refilled on each loadAvatars call that has ids.
     */
    private val joinedUsers = ArrayList<User>()
    // ViewModel for statistics
    private val remindViewModel = PunchCardRemindViewModel()
    companion object {
        fun newInstance(message: Message): PunchCardHomeRemindFragment {
            val bundle = Bundle().apply { putSerializable("MESSAGE", message) }
            return PunchCardHomeRemindFragment().apply { arguments = bundle }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = arguments?.getSerializable("MESSAGE") as Message
        EventDispatcher.onRestore(this, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_punch_card_home_remind, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        renderReceipt()
        bindClickListeners()
        observeStatistics()
    }

    /**
     * Public method to load task statistics
     */
    fun loadTask(taskId: String) {
        // Results are applied only by the observer that onViewCreated registers.
        remindViewModel.loadTask(taskId)
    }

    /**
     * Observer for statistics data from ViewModel
     */
    private fun observeStatistics() {
        // Observing with viewLifecycleOwner ties updates to the current view; a null value is
        // ignored and keeps the previous count on screen.
        remindViewModel.statistics.observe(viewLifecycleOwner) { statistics ->
            if (statistics != null) {
                punchedResultCount = statistics.punchedResultCount
                // Update result count display if needed
                updateMemberCount()
            }
        }
    }

    /**
     * Bind click listeners
     */
    private fun bindClickListeners() {
        // 日常提醒 & 今日参与
        requireView().findViewById<TextView>(R.id.allRemindTv).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Navigation needs both the message and its punch card; without either the tap only
            // reports the click.
            message?.let { msg ->
                msg.punchcard?.let { punchCard ->
                    val unPunchCount = PunchCardActions.getRemainDays(msg)
                    // The fixed 7 and the remaining days, despite the unPunchCount name, are
                    // passed unchanged to the statistics page as its remainDayCount.
                    PunchStatisticsActivity.start(
                        activity,
                        msg.id,
                        7,
                        punchCard.endTime,
                        unPunchCount,
                    )
                }
            }
        }
        // The entire card area redirects to the statistics page
        requireView().findViewById<RelativeLayout>(R.id.punchCardRootRl).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Delegating to allRemindTv reuses its navigation, so one tap on the card reports two
            // clicks, the card's and the label's.
            requireView().findViewById<TextView>(R.id.allRemindTv).performClick()
        }

        // 跳转到评价页面
        requireView().findViewById<TextView>(R.id.evaluateTv).setOnClickListener {
            EventDispatcher.onViewClick(it)
            message?.let { msg ->
                val punchCard = msg.punchcard
                val punchStem = punchCard.punchStem
                // isFromStudent combines isFromMine and isObserver, the same combination the other
                // evaluation entry passes as isTeacher.
                val isFromStudent = msg.isFromMine || msg.isObserver
                activity.let {
                    if (it is BaseActivity) {
                        ContentUtils.openPunchEvaluate(it, punchCard.id, punchStem, msg.classroomId, isFromStudent)
                    }
                }
            }
        }
    }

    private fun renderReceipt() {
        message?.let { msg ->
            msg.receipt?.punchCardItem?.let { punchCardItem ->
                todayJoinCount = punchCardItem.todayJoinCount
                // The remaining count picks the label: 0 shows the today-statistics text and any
                // other value, for example 3 not punched, shows the reminder text.
                val unPunchCount = PunchCardActions.getRemainJoinCount(msg)
                requireView().findViewById<TextView>(R.id.unPunchCardTv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.unPunchCardTv).text = resources.getString(R.string.msg_un_punch_today_count, unPunchCount)
                if(unPunchCount == 0){
                    requireView().findViewById<TextView>(R.id.allRemindTv).text = resources.getString(R.string.msg_today_statistic)
                }else{
                    requireView().findViewById<TextView>(R.id.allRemindTv).text = resources.getString(R.string.notice_remind)
                }
                updateMemberCount()
                // The null fallback means loadAvatars never receives null from here; an empty list
                // leaves existing avatars untouched.
                loadAvatars(msg, punchCardItem.todayJoinUsers ?: emptyList())
            }

            // Runs even when the receipt has no punch-card item; a missing first punch time
            // becomes 0, so then only isFastPunch decides.
            val todayStartTime = msg.receipt?.punchCardItem?.firstTaskPunchTime ?: 0L
            val punchcard = msg.punchcard
            val now = System.currentTimeMillis()
            if(punchcard.isFastPunch && now >= todayStartTime){
                requireView().findViewById<View>(R.id.evaluateLine).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.evaluateTitle).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.evaluateTv).visibility = View.VISIBLE
            }else{
                requireView().findViewById<View>(R.id.evaluateLine).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.evaluateTitle).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.evaluateTv).visibility = View.GONE
            }
        }
    }

    private fun updateMemberCount() {
        // Using view? rather than requireView makes a call without a view do nothing; negative
        // counts are clamped, so 12 joined and -1 punched shows 12 and 0.
        view?.findViewById<TextView>(R.id.punchCardMemberTv)?.apply {
            text = this@PunchCardHomeRemindFragment.resources.getString(
                R.string.punch_card_home_count_result_count,
                maxOf(0, todayJoinCount),
                maxOf(0, punchedResultCount)
            )
        }
    }

    private fun loadAvatars(message: Message, avatarUserIds: List<String>?) {
        // Null or empty id lists skip the whole update, so previously bound avatars stay.
        avatarUserIds?.takeIf { it.isNotEmpty() }?.let { userIds ->
            joinedUsers.clear()
            // Ids with no matching user in the classroom are skipped, so fewer avatars than ids
            // may be bound.
            userIds.forEach { userId ->
                ClassroomUserFacade.getInstance().getUserByIdAndClassroom(userId, message.classroomId)
                    ?.let { joinedUsers.add(it) }
            }
            avatarBinder.bindAvatars(
                joinedUsers,
                requireView().findViewById<MultiAvatarVIew>(R.id.multiAvatarView)
            )
        }
    }

    override fun onDestroyView() {
        // The ViewModel is constructed directly as a field rather than through a provider, so it
        // is released here explicitly along with the view.
        remindViewModel.release()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This and the callbacks below only forward lifecycle changes to EventDispatcher.
        EventDispatcher.onFocusChange(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        EventDispatcher.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        EventDispatcher.onResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        EventDispatcher.onVisibilityChange(this, isVisibleToUser)
    }

}
