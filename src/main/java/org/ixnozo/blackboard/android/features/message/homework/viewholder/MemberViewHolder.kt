/*
 * Binds one member row of a message receipt list: it shows the member's name and avatar, then
 * shows or hides the action icons, read label, time and score views. Which views appear depends on
 * whether the member is found in the message's classroom, on the `from` tag, and on the item's
 * index. The click listeners are set once in init and read readMsg, so bind must run before any
 * click. Each tap is first reported to EventDispatcher, then passed to the optional listener with
 * the adapter position.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.HomeworkResultMark
import com.ixravel.logic.model.User

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.model.MessageReceiptItem
import org.ixnozo.blackboard.android.features.message.homework.adapter.MessageReceiptAdapter
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkResultHelper2
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class MemberViewHolder(itemView: View, private val callSlipEnabled: Boolean, private val messageClassroomId: String, private val listener: MessageReceiptAdapter.OnItemActionListener?, var from: String) : RecyclerView.ViewHolder(itemView) {
    /**
     * Assigned only in bind; a click before the first bind would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var readMsg: MessageReceiptItem

    init {
        itemView.findViewById<View>(R.id.rootLl).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Only index 5 rows react to a tap on the whole row, and those are the rows bind gives
            // an arrow.
            if (readMsg.index == 5) {
                listener?.onItemExtraAction(it, adapterPosition, readMsg)
            }
        }
        itemView.findViewById<View>(R.id.iv_call).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onItemClick(it, adapterPosition, readMsg)
        }
        itemView.findViewById<View>(R.id.iv_slip).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onItemAction(it, adapterPosition, readMsg)
        }
        // A tap on the voice-notice icon is passed on through onItemLongClick.
        itemView.findViewById<View>(R.id.iv_voice_notice).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onItemLongClick(it, adapterPosition, readMsg)
        }
    }

    fun bind(bean: MessageReceiptItem) {
        readMsg = bean
        val nameTv = itemView.findViewById<TextView>(R.id.tv_member_name)
        nameTv.text = ContentUtils.stripRelationshipSuffix(readMsg.title)
        // readMsg.content is used as the user id and is looked up within messageClassroomId; a
        // null result loads the avatar with an empty path and hides the call, slip and voice
        // icons.
        val user: User? = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(readMsg.content, messageClassroomId)
        ImageLoaderUtils.loadAvatar(itemView.context, if (user != null) user.getAvatar() else "", (itemView.findViewById<View>(R.id.iv_member_image) as AvatarImageView))

        // Starting state for a found user: call and slip are shown, while arrow, time and score
        // are INVISIBLE, so they keep their layout space and the index branches below can switch
        // them on.
        if (user != null) {
            itemView.findViewById<View>(R.id.iv_voice_notice).visibility = View.GONE
            itemView.findViewById<View>(R.id.iv_slip).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.iv_call).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.iv_arrow).visibility = View.INVISIBLE
            itemView.findViewById<View>(R.id.tv_use_time).visibility = View.INVISIBLE
            itemView.findViewById<View>(R.id.score_layout).visibility = View.INVISIBLE
            // The read label appears only for the oral-calculation source; a null receipt or
            // isRead false shows the not-checked text.
            if (TextUtils.equals(from, "FROM_ORAL_CALCULATION")) {
                itemView.findViewById<View>(R.id.tv_has_look).visibility = View.VISIBLE
                (itemView.findViewById<View>(R.id.tv_has_look) as TextView).text = if (bean.receipt?.isRead == true)
                    itemView.context.resources.getString(R.string.confirm_check)
                else
                    itemView.context.resources.getString(R.string.not_check)
            } else {
                itemView.findViewById<View>(R.id.tv_has_look).visibility = View.GONE
            }
            when (readMsg.index) {
                0 -> {
                    // Index 0 offers a voice notice for every member except the signed-in user's
                    // own row.
                    if (user.getId() != Myself.get().getUserId()) {
                        itemView.findViewById<View>(R.id.iv_voice_notice).visibility = View.VISIBLE
                    }
                }
                // Index 5 swaps the call, slip and voice actions for an arrow, a duration and a
                // mark.
                5 -> {
                    itemView.findViewById<View>(R.id.iv_voice_notice).visibility = View.GONE
                    itemView.findViewById<View>(R.id.iv_slip).visibility = View.GONE
                    itemView.findViewById<View>(R.id.iv_call).visibility = View.GONE
                    itemView.findViewById<View>(R.id.iv_arrow).visibility = View.VISIBLE
                    // totalCount is passed to formatCountdownChinese as a duration; zero or a
                    // negative value hides the time.
                    if (readMsg.totalCount > 0) {
                        itemView.findViewById<View>(R.id.tv_use_time).visibility = View.VISIBLE
                        val timeTv = itemView.findViewById<TextView>(R.id.tv_use_time)
                        timeTv.text = DateUtils.formatCountdownChinese(readMsg.totalCount.toLong())
                    } else {
                        itemView.findViewById<View>(R.id.tv_use_time).visibility = View.INVISIBLE
                    }
                    itemView.findViewById<View>(R.id.score_layout).visibility = View.VISIBLE
                    if (readMsg.isMarked) {
                        when (readMsg.markType) {
                            // readCount carries the mark value: SCORE puts it into a formatted
                            // string, and STAR draws it as stars.
                            HomeworkResultMark.Type.SCORE -> {
                                itemView.findViewById<View>(R.id.tv_score).visibility = View.VISIBLE
                                (itemView.findViewById<View>(R.id.tv_score) as TextView).text = itemView.resources.getString(R.string.homework_deadline_3, readMsg.readCount)
                                itemView.findViewById<View>(R.id.star_layout).visibility = View.GONE
                            }
                            HomeworkResultMark.Type.STAR -> {
                                itemView.findViewById<View>(R.id.tv_score).visibility = View.GONE
                                itemView.findViewById<View>(R.id.star_layout).visibility = View.VISIBLE
                                fillStars(itemView.findViewById(R.id.star_layout), readMsg.readCount)
                            }
                            else -> itemView.findViewById<View>(R.id.score_layout).visibility = View.INVISIBLE
                        }
                    } else {
                        itemView.findViewById<View>(R.id.score_layout).visibility = View.INVISIBLE
                    }
                }
            }
        } else {
            itemView.findViewById<View>(R.id.iv_voice_notice).visibility = View.GONE
            itemView.findViewById<View>(R.id.iv_slip).visibility = View.GONE
            itemView.findViewById<View>(R.id.iv_call).visibility = View.GONE
        }
        // The call-slip row is shown only when the feature is enabled and the receipt is not the
        // user's own; a missing receipt hides it.
        if (bean.receipt != null) {
            if (callSlipEnabled && !bean.receipt.isMe) {
                itemView.findViewById<View>(R.id.ll_call_slip).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.ll_call_slip).visibility = View.GONE
            }
        } else {
            itemView.findViewById<View>(R.id.ll_call_slip).visibility = View.GONE
        }
    }


    private fun fillStars(container: LinearLayout, value: Int) {
        var value = value
        // Clamps the value to 0..4, so 7 gives four stars and -2 gives none.
        value = Math.min(4, Math.max(0, value))
        // Clears stars left by an earlier bind of this recycled holder before adding the new ones.
        container.removeAllViews()
        for (i in 0 until value) {
            // Only the first star is created with the flag set to true.
            container.addView(HomeworkResultHelper2.createStarView(container.context, i == 0))
        }
    }

}
