/*
 * Shows a homework message's detail as a mixed RecyclerView list. setData asks the body builder
 * for typed rows. getItemViewType maps each row class or marker string to a numeric view type, and
 * onCreateViewHolder and onBindViewHolder pick the matching holder and cast the row back. The
 * extras last passed in are kept in extraMessages; the add, remove and refresh helpers copy that
 * list, change the copy and rebuild every row through setData. Two lookup helpers compare extras
 * by id, one against the current rows and one against a new list.
 */
package org.ixnozo.blackboard.android.features.message.homework.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.homework.ExtraMessage
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.adapter.MessageDetailAdapter
import org.ixnozo.blackboard.android.features.message.homework.callback.MessageActionListener
import org.ixnozo.blackboard.android.features.message.homework.callback.MessageCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.MessageConsumer
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkExtraMessageWrapper
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraAttachmentBean
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraText
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageHomeworkAdd
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageHomeworkKeepAdd
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageHomeworkStatistics
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageHomeworkTitle
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageUser
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.KeepAddViewHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.MessageInfoViewHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.MessageViewHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.NoticeAudioAttachmentHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.NoticeExtraAttachmentHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.NoticeTextMessageHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.NoticeUserViewHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.ReceiptViewHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.SettingViewHolder
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemActionCallback
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

open class HomeworkMessageAdapter : MessageDetailAdapter() {

    /**
     * These marker strings are stored in the row list itself, and getItemViewType matches them by
     * value to give the spacer and shell rows their own view types.
     */
    companion object {
        const val HOMEWORK_BOTTOM_SPACE = "HOMEWORK_BOTTOM_SPACE"
        const val HOMEWORK_SETTING_TOP_SHELL = "HOMEWORK_SETTING_TOP_SHELL"
        const val HOMEWORK_SETTING_DOWN_SHELL = "HOMEWORK_SETTING_DOWN_SHELL"
    }

    var messageListener: MessageCallback? = null
    var titleListener: MessageConsumer? = null
    var statisticsListener: MessageActionListener? = null
    var audioListener2: ItemActionCallback<MessageExtraAudio>? = null
    var attachmentListener: ItemClickListener<MessageExtraAttachmentBean>? = null

    /**
     * Holds the extras from the latest setData call, even when that call left the rows unchanged;
     * the helpers below treat it as the current state.
     */
    val extraMessages = arrayListOf<ExtraMessage>()

    /**
     * Replaces all rows with the builder's output plus one bottom spacer, then redraws the whole
     * list.
     */
    open fun setData(message: Message, extraList: List<ExtraMessage>, force: Boolean = false) {
        val items = getBodyBuilder().buildHomeworkDetailItems(message, extraList)
        extraMessages.clear()
        extraMessages.addAll(extraList)
        // extraMessages is already updated at this point, so on an empty build the old rows stay
        // on screen while extraMessages holds the new list.
        if(items.isEmpty()) return
        getItems().clear()
        getItems().addAll(items)
        getItems().add(HOMEWORK_BOTTOM_SPACE) // 添加底部空白占位
        notifyDataSetChanged()
    }

    /**
     * Codes are 1101 user, 1102 and 1103 the two homework add rows, 1104 attachment, 1105 audio,
     * 1106 text, 1108 setting content, 1111 title and 1112 statistics; any other class goes to the
     * parent adapter.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItems()[position]
        return when(item) {
            is MessageUser -> 1101
            is MessageHomeworkAdd -> 1102
            is MessageHomeworkKeepAdd -> 1103
            is MessageExtraAttachmentBean -> 1104
            is MessageExtraAudio -> 1105
            is MessageExtraText -> 1106
            is MessageSettingContent -> 1108
            is String -> {
                // Only the three marker constants get codes here: 1107 for the bottom spacer, 1109
                // and 1110 for the setting shells. Any other string is left to the parent adapter.
                when(item) {
                    HOMEWORK_BOTTOM_SPACE -> 1107
                    HOMEWORK_SETTING_TOP_SHELL -> 1109
                    HOMEWORK_SETTING_DOWN_SHELL -> 1110
                    else -> super.getItemViewType(position)
                }
            }
            is MessageHomeworkTitle -> 1111
            is MessageHomeworkStatistics -> 1112
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Each code here must match one from getItemViewType. Each holder gets the listener value
     * current when it is created, so assigning a listener property later reaches only holders
     * created afterwards.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        return when(viewType) {
            1101 -> NoticeUserViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message_detail_user, parent, false),
                messageListener
            )
            1106 -> NoticeTextMessageHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message_detail_text, parent, false)
            )
            1112 -> ReceiptViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message_detail_homework_statistics, parent, false),
                statisticsListener
            )
            // The spacer and both setting shells are layout-only rows, built as EmptyViewHolder
            // with different layouts.
            1107 -> EmptyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message_detail_homework_bottom_space, parent, false)
            )
            1111 -> MessageInfoViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message_detail_homework_title, parent, false),
                titleListener
            )
            1103 -> KeepAddViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message_detail_homework_keep_add, parent, false),
                messageListener
            )
            1102 -> MessageViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message_detail_homework_add, parent, false),
                messageListener
            )
            1104 -> NoticeExtraAttachmentHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message_detail_attachment, parent, false),
                attachmentListener
            )
            1105 -> NoticeAudioAttachmentHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message_detail_audio, parent, false),
                audioListener2
            )
            1108 -> SettingViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message_detail_homework_setting_content, parent, false),
                getSettingListener()
            )
            1109 -> EmptyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message_detail_homework_setting_top_shell, parent, false)
            )
            1110 -> EmptyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_message_detail_homework_setting_down_shell, parent, false)
            )
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * The casts hold only while these codes match onCreateViewHolder and getItemViewType. Codes
     * 1107, 1109 and 1110 get no binding here and, like unknown codes, go to the parent.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            1101 -> (holder as NoticeUserViewHolder).bind(getItems()[position] as MessageUser)
            1106 -> (holder as NoticeTextMessageHolder).bind(getItems()[position] as MessageExtraText)
            1112 -> (holder as ReceiptViewHolder).bind(getItems()[position] as MessageHomeworkStatistics)
            1111 -> (holder as MessageInfoViewHolder).bind(getItems()[position] as MessageHomeworkTitle)
            1103 -> (holder as KeepAddViewHolder).bind(getItems()[position] as MessageHomeworkKeepAdd)
            1102 -> (holder as MessageViewHolder).bind(getItems()[position] as MessageHomeworkAdd)
            1104 -> (holder as NoticeExtraAttachmentHolder).bind(getItems()[position] as MessageExtraAttachmentBean)
            1105 -> (holder as NoticeAudioAttachmentHolder).bind(getItems()[position] as MessageExtraAudio)
            1108 -> (holder as SettingViewHolder).bind(getItems()[position] as MessageSettingContent)
            else -> super.onBindViewHolder(holder, position)
        }
    }

    /**
     * Drops every extra with the given id, so duplicates go together. For example, extras with ids
     * a, b, a and extraId a leave only b, and then all rows are rebuilt.
     */
    fun removeExtraById(message: Message, extraId: String) {
        // Works on a copy because setData clears extraMessages before adding the list it is given;
        // passing extraMessages itself would leave it empty.
        val newExtra = ArrayList(extraMessages)
        newExtra.filter {
            it.id == extraId
        }.let {
            newExtra.removeAll(it)
        }
        setData(message, newExtra)
    }

    /**
     * Appends the extra after all existing ones and rebuilds every row.
     */
    fun addExtra(message: Message, extraMessage: ExtraMessage) {
        val newExtra = ArrayList(extraMessages)
        newExtra.add(extraMessage)
        setData(message, newExtra)
    }

    // [0]: index of the "FIRST" wrapper, [1]: index of the other wrapper
    fun findExtraPositions(extraMessage: ExtraMessage): IntArray {
        // Both slots start at 0 and stay 0 when no wrapper carries this extra's id. A wrapper
        // whose position is anything other than FIRST goes to slot 1.
        val position = intArrayOf(0,0)
        for(item in getItems()) {
            if(item !is HomeworkExtraMessageWrapper) continue
            if(item.extraMessage.id != extraMessage.id) continue
            if(item.position == "FIRST") {
                // indexOf returns the first row equal to the wrapper, which is this one unless an
                // equal row appears earlier.
                position[0] = getItems().indexOf(item)
            } else {
                position[1] = getItems().indexOf(item)
            }
            // The scan stops once both slots are nonzero; until then, a later matching wrapper
            // overwrites its slot.
            if(position[0] != 0 && position[1] != 0) break
        }
        return position
    }

    /**
     * Returns the first extra in the new list whose id differs from the stored extra at the same
     * index, or that lies past the end of the stored list.
     */
    fun findFirstDifference(extraMessageList: List<ExtraMessage>): ExtraMessage? {
        for(i in extraMessageList.indices) {
            // With stored ids a, b: a new list a, c, d gives c; a, b, d gives d; a alone gives
            // null, since only indices of the new list are checked.
            if(extraMessages.size <= i || extraMessageList[i].id != extraMessages[i].id) return extraMessageList[i]
        }
        return null
    }

    fun refreshExtras(message: Message) {
        // Rebuilds all rows from the stored extras, passing a copy so that setData's clear does
        // not empty its own input.
        setData(message, ArrayList(extraMessages))
    }
}
