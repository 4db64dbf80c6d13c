/*
 * Gathers the UI actions and display values for a punch-card message. A bottom-sheet menu takes
 * its entries from a MessageActionHelper and hands the chosen entry back to it, and clear()
 * cancels that helper's requests. A share sheet sends each pick through ShareItemListener to
 * ShareHelper. The companion turns a Message into titles, names and day counts, falling back to an
 * empty string, zero or a default title when nested data is missing.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.album

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.common.helper.MessageActionHelper
import org.ixnozo.blackboard.android.features.message.notice.fragment.ListBottomSheetDialogFragment
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardDetailActivity
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.ShareBottomDialogFragment
import org.ixnozo.blackboard.android.support.share.ShareBean
import org.ixnozo.blackboard.android.support.share.ShareHelper
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.StringHelper
import java.util.Date

class PunchCardActions {

    /**
     * One helper both builds the menu entries and runs the chosen one, so pending work from either
     * side is cancelled together in clear().
     */
    private val messageHelper = MessageActionHelper()

    fun showListDialog(
        activity: FragmentActivity,
        childFragmentManager: FragmentManager,
        message: Message?
    ) {
        // A null message opens no dialog, since the menu entries are built from it.
        if (message == null) {
            return
        }
        val actions = messageHelper.getMenuActions(message)
        val fragment = ListBottomSheetDialogFragment.newInstance(ArrayList(actions), message)

        fragment.setItemClickListener(object : ItemClickListener<String> {
            override fun onItemClick(itemView: View, position: Int, bean: String) {
                // The clicked entry's string goes back to the same helper that produced it; the
                // click position is ignored.
                messageHelper.performMenuAction(activity, message, bean)
                fragment.dismiss()
            }
        })
        fragment.show(childFragmentManager, "ListBottomSheetDialogFragment")
    }

    fun showShareDialog(
        childFragmentManager: FragmentManager,
        message: Message?,
        position: Int,
        activity: Activity?
    ) {
        val shareFragment = ShareBottomDialogFragment.newInstance()
        // The message may be null here; ShareItemListener checks it only when an item is tapped,
        // so the sheet still opens.
        shareFragment.listener = ShareItemListener(message, activity, position)
        shareFragment.setShares(ShareHelper.shareTargets)
        shareFragment.show(childFragmentManager, "shareBottomDialogFragment")
    }

    fun clear() {
        messageHelper.cancelRequests()
    }

    /**
     * Shares with the position captured from showShareDialog, not the position passed to
     * onItemClick.
     */
    class ShareItemListener(
        private val bean: Message?,
        private val activity: Activity?,
        private val position: Int
    ) : ItemClickListener<ShareBean> {
        override fun onItemClick(itemView: View, position: Int, bean: ShareBean) {
            if (this.bean == null) {
                return
            }
            val context = itemView.context
            // Unwraps one level only: if the view's context is a ContextWrapper whose base context
            // is an Activity, that activity is used; otherwise the activity given at construction
            // is used.
            var resolvedActivity: Activity? = null
            if (context is ContextWrapper) {
                val baseContext = context.baseContext
                if (baseContext is Activity) {
                    resolvedActivity = baseContext
                }
            }

            val shareActivity = resolvedActivity ?: activity
            // If neither source gives an activity, the tap does nothing.
            if (shareActivity != null) {
                ShareHelper.sharePunchCard(shareActivity, this.bean, this.position, bean)
            }
        }
    }


    companion object MessageDisplayUtils {

        /**
         * Starts from the generic punch title and replaces it only for the select and blank
         * categories; a null message or any other category keeps the default.
         */
        fun getCategoryTitleRes(message: Message?): Int {
            var titleRes = R.string.msg_category_punch_title
            message ?: return titleRes
            when (message.category) {
                Message.Category.SELECT_PUNCHCARD -> titleRes = R.string.selection_punch_mode
                Message.Category.BLANK_PUNCHCARD -> titleRes = R.string.blank_punch_mode
                else -> {
                }
            }
            return titleRes
        }

        fun getJoinDays(message: Message): Int {
            val punchCard = message.punchcard ?: return 0
            // A missing punch card or result gives 0, so callers never get null.
            return punchCard.result?.joinDays ?: 0
        }

        fun getClassroomName(message: Message): String {
            val classroom = message.classroom
            // Without a classroom, the sender label is used with a leading space, so a label "X"
            // becomes " X".
            return classroom?.name ?: " ${StringHelper.getSenderLabel(message)}"
        }

        fun getPunchcardTitle(message: Message): String {
            val punchCard = message.punchcard
            var title = punchCard?.title ?: ""
            // A null, empty or whitespace-only title falls back to the creation time, formatted
            // with the month_day pattern.
            if (title.isBlank()) {
                title = DateUtils.formatDate(
                    Date(message.createTime),
                    MainApplication.getAppInstance().resources.getString(R.string.month_day)
                )
            }
            return title
        }

        fun getFrequencyText(message: Message): String {
            val resources = MainApplication.getAppInstance().resources
            val punchCard = message.punchcard
            return if (punchCard != null) {
                resources.getString(
                    R.string.msg_card_frequency,
                    PunchWeekFormatter.formatPunchWeeks(punchCard.punchcardWeek)
                )
            } else {
                ""
            }
        }

        fun getSenderName(message: Message): String {
            val resources = MainApplication.getAppInstance().resources
            val sender = message.sender
            return if (sender != null) {
                // The current user's own messages show the localized word for me instead of a
                // display name.
                if (sender.id == Myself.get().userId) {
                    resources.getString(R.string.me)
                } else {
                    sender.displayName
                }
            } else {
                ""
            }
        }

        fun getRemainTimeText(message: Message): String {
            val resources = MainApplication.getAppInstance().resources
            val card = message.receipt?.punchCardItem
            if (card != null) {
                // Clamped to at least 1: 10 total and 8 passed days give 2, while 10 and 10, or 10
                // and 12, both give 1.
                val remainTime = Math.max(1, card.totalNatureDay - card.passNatureDay)
                return resources.getString(R.string.msg_remain_time, remainTime)
            }
            return ""
        }

        /**
         * Uses the same clamped difference as getRemainTimeText, but 0 here only means the message
         * or item is missing, never that no days are left.
         */
        fun getRemainDays(message: Message?): Int {
            if (message != null) {
                val punchCardItem = message.receipt?.punchCardItem
                if (punchCardItem != null) {
                    return Math.max(1, punchCardItem.totalNatureDay - punchCardItem.passNatureDay)
                }
            }
            return 0
        }

        fun openDetail(activity: Activity?, message: Message?) {
            if (activity != null && message != null) {
                PunchCardDetailActivity.start(activity, message)
            }
        }

        fun getPassDays(message: Message?): Int {
            if (message != null) {
                val punchCardItem = message.receipt?.punchCardItem
                if (punchCardItem != null) {
                    return punchCardItem.passDays
                }
            }
            return 0
        }

        /**
         * Clamped at 0: 3 needed and 5 joined today gives 0, not -2.
         */
        fun getRemainJoinCount(message: Message?): Int {
            if (message != null) {
                val punchCardItem = message.receipt?.punchCardItem
                if (punchCardItem != null) {
                    return Math.max(0, punchCardItem.totalNeedJoinCount - punchCardItem.todayJoinCount)
                }
            }
            return 0
        }
    }
}
