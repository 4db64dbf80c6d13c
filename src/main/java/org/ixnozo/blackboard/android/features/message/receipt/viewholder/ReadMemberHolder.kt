/*
 * Shows one member row of a message receipt list with its avatar, name and action icons, and
 * forwards icon and row taps to a ReadMsgClickListener. The listeners are set once in init but
 * read the readMsg field, so bindBean must run before any tap, and each tap reports the most
 * recently bound item with the current adapter position. Icon visibility depends on the item's
 * index and on whether the member is found in the message's classroom. The call and slip container
 * depends on personalMode and the receipt.
 */
package org.ixnozo.blackboard.android.features.message.receipt.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.model.MessageReceiptItem
import org.ixnozo.blackboard.android.features.message.receipt.adapter.ReadMsgReceiptAdapter
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

class ReadMemberHolder(
    itemView: View,
    private val personalMode: Boolean,
    private val messageClassroomId: String,
    private val messageId: String?,
    private val listener: ReadMsgReceiptAdapter.ReadMsgClickListener?
) :
    RecyclerView.ViewHolder(itemView) {

    private lateinit var readMsg: MessageReceiptItem

    init {
        itemView.findViewById<LinearLayout>(R.id.rootLl)
            .setOnClickListener {
                // Row taps reach the listener only for index 5, the same index for which bindBean
                // shows the arrow and hides the other icons.
                if (readMsg.index == 5) {
                    listener?.onItemHold(it, adapterPosition, readMsg)
                }
            }

        itemView.findViewById<RelativeLayout>(R.id.rl_check)
            .setOnClickListener {

                listener?.onItemSwipe(it, adapterPosition, readMsg)
            }

        itemView.findViewById<ImageView>(R.id.iv_call)
            .setOnClickListener {

                listener?.onItemClick(it, adapterPosition, readMsg)
            }

        itemView.findViewById<ImageView>(R.id.iv_slip)
            .setOnClickListener {

                listener?.onItemDoubleClick(it, adapterPosition, readMsg)
            }

        itemView.findViewById<ImageView>(R.id.iv_voice_notice)
            .setOnClickListener {

                listener?.onItemLongClick(it, adapterPosition, readMsg)

            }
    }


    fun bindBean(bean: MessageReceiptItem) {
        this.readMsg = bean
        itemView.findViewById<TextView>(R.id.tv_member_name).text = bean.title

        // 加载头像
        val user = ClassroomUserFacade.getInstance()
            .getUserByIdAndClassroom(bean.content, messageClassroomId)
        // The avatar load runs whether or not the member is found; when the lookup returns null,
        // the avatar argument is empty.
        val avatar = if (user != null) user.avatar else ""
        ImageLoaderUtils.loadAvatar(
            itemView.context,
            avatar,
            itemView.findViewById<AvatarImageView>(R.id.iv_member_image)
        )

        // Icon visibility changes only when the member is found. These defaults show slip and call
        // and hide voice notice and arrow for any index other than 0 or 5.
        user?.let {
            itemView.findViewById<ImageView>(R.id.iv_slip).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_call).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_voice_notice).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE
            when (bean.index) {
                0 -> {
                    // For index 0, the voice notice icon appears only when the member's id differs
                    // from the userId of Myself.get().
                    if (user.id != Myself.get().userId) {
                        itemView.findViewById<ImageView>(R.id.iv_voice_notice).visibility =
                            View.VISIBLE
                    }
                }
                5 -> {
                    itemView.findViewById<ImageView>(R.id.iv_voice_notice).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.iv_slip).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.iv_call).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
                }
            }
        }
        bean.receipt?.let {
            // The call and slip container shows only when a receipt exists, personalMode is on and
            // the receipt is not isMe; every other case hides it.
            if (personalMode) {
                if (!bean.receipt.isMe) {
                    itemView.findViewById<LinearLayout>(R.id.ll_call_slip).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ll_call_slip).visibility = View.GONE
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_call_slip).visibility = View.GONE
            }
        } ?: kotlin.run {
            itemView.findViewById<LinearLayout>(R.id.ll_call_slip).visibility = View.GONE
        }
    }
}
