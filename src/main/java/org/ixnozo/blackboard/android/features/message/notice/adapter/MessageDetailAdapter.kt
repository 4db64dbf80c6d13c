/*
 * Turns one Message into a flat list of typed items and shows them in a RecyclerView, one row
 * layout per item kind. setMessage picks a MessageItemCollector method by the message's category,
 * replaces the list and redraws every row. getItemViewType maps each item's class to an integer
 * code, onCreateViewHolder inflates the layout and holder for that code, and onBindViewHolder
 * casts holder and item by the same code. The fragment manager and image listener are read only
 * when holders are created, so set them before rows are laid out; holders built earlier got
 * whatever the fields held then.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.Message.Category.ACTIVITY
import com.ixravel.logic.model.Message.Category.BLANK_PUNCHCARD
import com.ixravel.logic.model.Message.Category.HOMEWORK_MESSAGE
import com.ixravel.logic.model.Message.Category.PUNCHCARD
import com.ixravel.logic.model.Message.Category.SELECT_PUNCHCARD
import com.ixravel.logic.model.Message.Category.TOPIC_MESSAGE
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.ImagePagerHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.ImageGridHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.LinkHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.NoticeAttachmentHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.NoticeAudioHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.TextHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.VideoViewHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImage
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImagePage
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLink
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageText
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageVideo
import org.ixnozo.blackboard.android.features.message.notice.builder.MessageItemCollector
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

class MessageDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Builds the item lists for each message category; setMessage is its only caller here.
     */
    private val converter = MessageItemCollector()
    /**
     * Holds items of mixed classes; the class of each entry alone decides which row type it gets.
     */
    private val items = arrayListOf<Any>()
    private var fragmentManager: FragmentManager? = null
    private var imageListener: ImageViewFactory<Image>? = null

    fun setFragmentManager(fragmentManager: FragmentManager?) {
        this.fragmentManager = fragmentManager
    }

    fun setImageListener(listener: ImageViewFactory<Image>?) {
        this.imageListener = listener
    }

    /**
     * Punchcard, blank punchcard and select punchcard messages share one collector; any other
     * category not listed yields an empty list.
     */
    fun setMessage(message: Message) {
        val list: List<Any> = when (message.category) {
            PUNCHCARD,
            BLANK_PUNCHCARD,
            SELECT_PUNCHCARD -> converter.collectPunchcardItems(message)
            ACTIVITY -> converter.collectActivityItems(message)
            TOPIC_MESSAGE -> converter.collectTopicItems(message)
            HOMEWORK_MESSAGE -> converter.collectHomeworkItems(message)
            else -> arrayListOf()
        }

        // An empty result leaves the current items in place without notifying, so a message with
        // an unhandled category keeps showing the previous message's rows.
        if (!list.isNullOrEmpty()) {
            items.clear()
            items.addAll(list)

            notifyDataSetChanged()
        }
    }


    /**
     * These codes must match the branches in onCreateViewHolder and onBindViewHolder; for example
     * a MessageAudio returns 1002, which inflates item_message_detail_audio into a
     * NoticeAudioHolder. Any unlisted class returns 1000 and falls through to the empty row.
     */
    override fun getItemViewType(position: Int): Int {    // 某个位置的 ItemViewType 设置
        val item = items[position]
        return when (item) {
            is MessageText -> 1001
            is MessageAudio -> 1002
            is MessageImage -> 1003
            is MessageImagePage -> 1014
            is MessageVideo -> 1005
            is MessageAttachmentBean -> 1006
            is MessageLink -> 1007
            else -> 1000
        }
    }

    /**
     * Any code without its own branch, including 1000, inflates item_empty into an
     * EmptyViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1001 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_text, parent, false)
                TextHolder(view)
            }
            1002 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_audio, parent, false)
                NoticeAudioHolder(view)
            }
            1003 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_image, parent, false)
                // Only image grid rows receive the image listener, and they get its value at
                // creation time.
                ImageGridHolder(view, imageListener)
            }
            1014 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_image_page, parent, false)
                // Only image pager rows receive the fragment manager, which may still be null if
                // setFragmentManager was not called first.
                ImagePagerHolder(view, fragmentManager)
            }
            1005 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_video, parent, false)
                VideoViewHolder(view)
            }
            1006 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_attachment, parent, false)
                NoticeAttachmentHolder(view)
            }
            1007 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_link, parent, false)
                LinkHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }


    /**
     * The view type is recomputed from the item, and the casts rely on RecyclerView passing a
     * holder created for that same code. Code 1000 has no branch, so empty rows are never bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1001 -> {
                val itemHolder = holder as TextHolder
                itemHolder.bind(items[position] as MessageText)
            }
            1002 -> {
                val itemHolder = holder as NoticeAudioHolder
                itemHolder.bind(items[position] as MessageAudio)
            }
            1003 -> {
                val itemHolder = holder as ImageGridHolder
                itemHolder.bindImages(items[position] as MessageImage)
            }
            1014 -> {
                val itemHolder = holder as ImagePagerHolder
                itemHolder.bindPagers(items[position] as MessageImagePage)
            }
            1005 -> {
                val itemHolder = holder as VideoViewHolder
                itemHolder.bind(items[position] as MessageVideo)
            }
            1006 -> {
                val itemHolder = holder as NoticeAttachmentHolder
                itemHolder.bind(items[position] as MessageAttachmentBean)
            }
            1007 -> {
                val itemHolder = holder as LinkHolder
                itemHolder.bindLink(items[position] as MessageLink)
            }
        }
    }

    companion object
}
