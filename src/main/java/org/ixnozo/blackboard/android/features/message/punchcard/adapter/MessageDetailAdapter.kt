/*
 * Flattens one Message into an ordered list of row objects and shows each row in a RecyclerView,
 * with the holder chosen by the row's class. setMessage rebuilds the list in a fixed order: an
 * optional sender row, the text row, one row per image, an optional spoken-text row for speech
 * homework, and a closing tag row that is always added. getItemViewType maps each row's class to a
 * view-type constant. onCreateViewHolder and onBindViewHolder both switch on that same constant.
 * The user, text, spoken and tag rows are single reused objects that each setMessage call
 * overwrites.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.commons.StringUtils
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.MessageViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchHomeworkHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchImageHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchSpokenHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchTagHolder
import org.ixnozo.blackboard.android.features.message.punchcard.model.RecordVoiceImage
import org.ixnozo.blackboard.android.features.message.punchcard.model.RecordVoiceSpokenContent
import org.ixnozo.blackboard.android.features.message.punchcard.model.RecordVoiceTagEnd
import org.ixnozo.blackboard.android.features.message.punchcard.model.RecordVoiceTextContent
import org.ixnozo.blackboard.android.features.message.punchcard.model.RecordVoiceUser

class MessageDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch
     * on these same values, so a new row kind needs a code here and a branch in all three methods.
     */
    companion object {
        const val DINF_ITEM_EMPTY = 1000
        const val DINF_ITEM_USER = 1001
        const val DINF_ITEM_CONTENT_TEXT = 1002
        const val DINF_ITEM_CONTENT_IMAGE = 1003
        const val DINF_ITEM_TAG_END = 1004
        const val DINF_ITEM_SPOKEN = 1005
    }

    /**
     * Handed to each PunchImageHolder as it is created, so it should be set before image rows are
     * laid out; holders built earlier keep whatever value was current then.
     */
    private var itemClickListener: ItemClickListener<RecordVoiceImage>? = null

    /**
     * Holds the row objects in display order; typed Any because the rows are of unrelated classes,
     * told apart only in getItemViewType.
     */
    private val dataList = ArrayList<Any>()

    /**
     * Reused across setMessage calls rather than allocated per message; their fields are rewritten
     * each time, whereas image rows are created anew.
     */
    private val userItem = RecordVoiceUser()
    private val textContentItem = RecordVoiceTextContent()
    private val spokenContentItem = RecordVoiceSpokenContent()
    private val tagEndItem = RecordVoiceTagEnd()

    fun setItemClickListener(listener: ItemClickListener<RecordVoiceImage>?) {
        itemClickListener = listener
    }

    /**
     * Clears old rows before adding new ones. Example: a message with a sender, three images and
     * speech homework with text yields seven rows: user at 0, text at 1, images at 2 to 4, spoken
     * at 5 and tag end at 6. Without a sender the user row is skipped and every later row shifts
     * up by one.
     */
    fun setMessage(message: Message) {

        dataList.clear()

        message.sender?.let {
            userItem.message = message
            userItem.user = it
            dataList.add(userItem)
        }

        addMessageContent(message)
        tagEndItem.message = message
        dataList.add(tagEndItem)

        // A full refresh is used because the row count and row kinds can change entirely between
        // messages.
        notifyDataSetChanged()
    }

    private fun addMessageContent(message: Message) {
        textContentItem.message = message
        textContentItem.title = message.messageTitle
        textContentItem.content = message.messageContent
        dataList.add(textContentItem)

        val messageImages = message.messageImages
        // Comparing with true treats a null list the same as an empty one, so neither adds image
        // rows.
        if (messageImages?.isNotEmpty() == true) {
            // one item per image, each carrying the full image list
            for (messageImage in messageImages) {
                val contentImage = RecordVoiceImage()
                contentImage.message = message
                contentImage.imageList = messageImages
                contentImage.image = messageImage
                dataList.add(contentImage)
            }
        }

        // The spoken row needs the homework category, the AISPEECH type and non-empty text; if any
        // of these is missing, no row is added for it.
        if (message.category == Message.Category.HOMEWORK_MESSAGE) {
            val homeworkType = message.homeworkView.homeworkType
            if (homeworkType == Homework.Type.AISPEECH && StringUtils.isNotEmpty(message.homeworkView?.textContent)) {
                spokenContentItem.message = message
                spokenContentItem.content = message.homeworkView.textContent
                dataList.add(spokenContentItem)
            }

        }
    }

    override fun getItemViewType(position: Int): Int {
        val data = dataList[position]
        return when {
            data is RecordVoiceUser -> {
                DINF_ITEM_USER
            }
            data is RecordVoiceTextContent -> {
                DINF_ITEM_CONTENT_TEXT
            }
            data is RecordVoiceImage -> {
                DINF_ITEM_CONTENT_IMAGE
            }
            data is RecordVoiceSpokenContent -> {
                DINF_ITEM_SPOKEN
            }
            data is RecordVoiceTagEnd -> {
                DINF_ITEM_TAG_END
            }

            else -> {
                DINF_ITEM_EMPTY
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            DINF_ITEM_USER -> {
                MessageViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_record_voice_user, parent, false)
                )
            }
            DINF_ITEM_CONTENT_TEXT -> {
                PunchHomeworkHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_record_voice_text_content, parent, false)
                )
            }
            DINF_ITEM_CONTENT_IMAGE -> {
                PunchImageHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_record_voice_image,
                        parent,
                        false
                    ), itemClickListener
                )
            }

            DINF_ITEM_TAG_END -> {
                PunchTagHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_record_voice_tag_end,
                        parent,
                        false
                    )
                )
            }
            DINF_ITEM_SPOKEN -> {
                PunchSpokenHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_record_voice_spoken_content,
                        parent,
                        false
                    )
                )
            }
            else -> {
                EmptyViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Recomputes the type from the row's class, so each cast matches the holder that
        // onCreateViewHolder built for that same type.
        when (getItemViewType(position)) {
            DINF_ITEM_USER -> (holder as MessageViewHolder).bind(dataList[position] as RecordVoiceUser)
            DINF_ITEM_CONTENT_TEXT -> (holder as PunchHomeworkHolder).bind(dataList[position] as RecordVoiceTextContent)
            DINF_ITEM_CONTENT_IMAGE -> (holder as PunchImageHolder).bind(dataList[position] as RecordVoiceImage)
            DINF_ITEM_TAG_END -> (holder as PunchTagHolder).bind(dataList[position] as RecordVoiceTagEnd)
            DINF_ITEM_SPOKEN -> (holder as PunchSpokenHolder).bind(dataList[position] as RecordVoiceSpokenContent)
            else -> {
            }
        }
    }
}
