/*
 * Fills one row of a message's feedback receipt list and forwards taps on its three icons to the
 * listener. bind stores the FeedbackUser it shows so that the click handlers set up in init report
 * it. The constructor flags are fixed per holder and pick the layout: voice-notice mode toggles
 * only the voice icon, and otherwise either a reply count or the call, slip and voice icons
 * appear.
 */
package org.ixnozo.blackboard.android.features.message.receipt.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.receipt.adapter.FeedbackReceiptAdapter.FeedbackClickListener
import org.ixnozo.blackboard.android.model.FeedbackUser
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class ReceiptViewHolder(itemView: View,
                        private val slipEnabled: Boolean,
                        private val messageClassroomId: String,
                        private val voiceNoticeMode: Boolean,
                        private val showSpeakCount: Boolean,
                        private val callEnabled: Boolean,
                        private val listener: FeedbackClickListener?)
            : RecyclerView.ViewHolder(itemView) {
    /**
     * Set by bind, so any icon tap before the first bind throws because this lateinit is still
     * uninitialized.
     */
    private lateinit var feedbackUser: FeedbackUser

    init {
        // Each tap reports the current adapterPosition, which is NO_POSITION while the holder is
        // detached, together with the last bound user. The voice icon maps to onItemLongClick, the
        // call icon to onItemClick and the slip icon to onItemDoubleClick.
        itemView.findViewById<ImageView>(R.id.iv_voice_notice).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onItemLongClick(it, adapterPosition, feedbackUser)
        }
        itemView.findViewById<ImageView>(R.id.iv_call).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onItemClick(it, adapterPosition, feedbackUser)
        }
        itemView.findViewById<ImageView>(R.id.iv_slip).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onItemDoubleClick(it, adapterPosition, feedbackUser)
        }
    }

    fun bind(bean: FeedbackUser, visible: Boolean) {
        feedbackUser = bean
        val personalResponse = bean.personalResponse
        if (voiceNoticeMode) {// 语音通知
            // In this mode only the voice icon's visibility changes, and the count, call and slip
            // views keep whatever state they already had.
            itemView.findViewById<ImageView>(R.id.iv_voice_notice).visibility = if (visible) View.VISIBLE else View.GONE
        } else {
            // The count shows only when it is enabled and at least one reply exists. Otherwise
            // INVISIBLE keeps the count's space in the layout while the action icons come back.
            if (showSpeakCount
                    && personalResponse != null
                    && personalResponse.totalSpeakCount > 0) { // 显示回复数
                itemView.findViewById<TextView>(R.id.tv_speak_count).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_speak_count).typeface = AndroidUtilities.getNumberTypeFace()
                itemView.findViewById<TextView>(R.id.tv_speak_count).text = String.format(itemView.context.getString(R.string.feedback_num)
                        , StringHelper.formatBadgeCount(personalResponse.totalSpeakCount))
                itemView.findViewById<ImageView>(R.id.iv_voice_notice).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_call).visibility = View.VISIBLE // 语音按钮
                itemView.findViewById<ImageView>(R.id.iv_slip).visibility = View.VISIBLE // 便条按钮
                itemView.findViewById<ImageView>(R.id.iv_voice_notice).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_speak_count).visibility = View.INVISIBLE
            }
        }

        // Names longer than 8 characters are cut, so a 10-character name becomes its first 8
        // characters plus the feedback_points suffix. A blank name leaves the text view unchanged.
        var memberName = bean.childName // 孩子名字
        if (StringHelper.isNotBlank(memberName)) {
            if (memberName.length > 8) {
                memberName = memberName.substring(0, 8) + itemView.resources.getString(R.string.feedback_points)
            }
            itemView.findViewById<TextView>(R.id.tv_member_name).text = memberName
        }
        // The call/slip block shows only for another member's response when both calling and slips
        // are enabled, and a missing response hides it.
        if (personalResponse != null) {
            if (!personalResponse.isMe && callEnabled
                    && slipEnabled) {
                itemView.findViewById<LinearLayout>(R.id.ll_call_slip).visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_call_slip).visibility = View.GONE
            }
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_call_slip).visibility = View.GONE
        }
        // An unknown user passes an empty avatar path, so the image view is still handed to the
        // loader on every bind.
        val user: User? = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(bean.childUserId, messageClassroomId)
        val avatar = if (user == null) "" else user.avatar
        ImageLoaderUtils.loadAvatar(itemView.context, avatar, itemView.findViewById<AvatarImageView>(R.id.iv_member_image))
    }
}
