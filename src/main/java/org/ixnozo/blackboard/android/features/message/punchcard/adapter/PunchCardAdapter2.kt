/*
 * Feeds a RecyclerView from one flat, mixed-type item list: an optional share-info header, a title
 * marker string, rows built from punch results, and an end marker string once no further page
 * remains. setShareInfo and refreshResults rebuild that list from scratch, appendResults extends
 * it by one page, and all three finish with notifyDataSetChanged. getItemViewType maps each item's
 * runtime class, or a string's exact text, to a view type, onCreateViewHolder inflates a layout
 * per type, and onBindViewHolder dispatches on the same type to cast holder and item. The list,
 * punchResultList, resultList and hasMore are state shared with the base adapter.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.logic.model.User
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultListResponse
import com.ixravel.logic.model.punch.PunchTaskShareInfo

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.AudioViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.CommentMoreViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.CommentReplyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchCardViewHolder2
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.ShareCertificateHolder
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchResultListHelper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentMoreSpace

/**
 * canComment is handed to every punch result holder, and punchCommentImageClickBack only to text
 * comment holders.
 */
class PunchCardAdapter2(private val canComment: Boolean, private val punchCommentImageClickBack: (CommentDataWrapper) -> Unit) : PunchCardAdapter() {
    /**
     * Literal types 1005 (title) and 1010 (end marker) are used alongside these, so any new type
     * must avoid all seven values.
     */
    companion object {
        const val TYPE_PUNCH_SHARE_INFO = 1001
        const val TYPE_PUNCH_RESULT_SUCCESS = 1006
        const val TYPE_PUNCH_PERSONAL_COMMENT_TEXT = 1007
        const val TYPE_PUNCH_PERSONAL_COMMENT_AUDIO = 1008
        const val TYPE_PUNCH_PERSONAL_COMMENT_MORE = 1009
    }

    /**
     * Kept so refreshResults can put the header back at position 0 after clearing the list.
     */
    private var shareInfo : PunchTaskShareInfo? = null

    /**
     * Passed to the certificate holder on each bind; may stay null.
     */
    private var user: User? = null

    /**
     * Rebuilds from whatever response resultList already holds; if that or its resultViews is
     * null, the list ends up as just the header and hasMore keeps its old value.
     */
    fun setShareInfo(shareInfo: PunchTaskShareInfo, user: User?) {
        this.shareInfo = shareInfo
        this.user = user
        val result = resultList
        items.clear()
        punchResultList.clear()
        items.add(shareInfo)
        if (result != null && result.resultViews != null) {
            punchResultList.addAll(result.resultViews)
            items.add("PUNCH_RESULT_TITLE")
            items.addAll(PunchResultListHelper.buildResultItems(result.resultViews, 10))
            hasMore = result.isHasMore
            // An empty last page gets no end marker, e.g. no views with isHasMore false gives only
            // header and title.
            if (!hasMore && result.resultViews.isNotEmpty()) {
                items.add("TYPE_PUNCH_RESULT_END")
            }
        }
        notifyDataSetChanged()
    }

    /**
     * The header comes back only if setShareInfo ran earlier; otherwise the title is the first
     * row.
     */
    fun refreshResults(punchResultList: PunchResultListResponse) {
        this.resultList = punchResultList
        items.clear()
        this.punchResultList.clear()
        shareInfo?.let { items.add(it) }
        if (punchResultList.resultViews != null) {
            this.punchResultList.addAll(punchResultList.resultViews)
            items.add("PUNCH_RESULT_TITLE")
            items.addAll(PunchResultListHelper.buildResultItems(punchResultList.resultViews, 10))
            hasMore = punchResultList.isHasMore
            if (!hasMore && punchResultList.resultViews.isNotEmpty()) {
                items.add("TYPE_PUNCH_RESULT_END")
            }
        }
        notifyDataSetChanged()
    }

    /**
     * A null or empty page adds nothing and leaves hasMore untouched, yet still triggers a full
     * redraw.
     */
    fun appendResults(punchResultList: PunchResultListResponse) {
        if (punchResultList.resultViews != null && punchResultList.resultViews.isNotEmpty()) {
            val moreItems = PunchResultListHelper.buildResultItems(punchResultList.resultViews, 10)
            // The end marker is moved behind the newly appended items
            items.remove("TYPE_PUNCH_RESULT_END")
            items.addAll(moreItems)
            this.punchResultList.addAll(punchResultList.resultViews)
            // Growing the stored response keeps a later setShareInfo rebuild in step with every
            // page appended so far; with no stored response this is skipped.
            resultList?.resultViews?.addAll(punchResultList.resultViews)
            resultList?.isHasMore = punchResultList.isHasMore
            hasMore = punchResultList.isHasMore
            // The guard above means a page reaching here is never empty, so the end marker is
            // added whenever the server reports no more pages.
            if (!punchResultList.isHasMore) {
                items.add("TYPE_PUNCH_RESULT_END")
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Strings are matched by exact text, so the marker literals here must equal the ones added to
     * the list; any unknown item gets -1, which falls through to the empty layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is PunchTaskShareInfo -> TYPE_PUNCH_SHARE_INFO
            is PunchResult -> TYPE_PUNCH_RESULT_SUCCESS
            is CommentDataWrapper -> {
                val comment = item.commentData.comment
                // A comment with no audio is shown as a text reply; any audio makes it an audio
                // row.
                if (comment.audio == null) {
                    TYPE_PUNCH_PERSONAL_COMMENT_TEXT
                } else {
                    TYPE_PUNCH_PERSONAL_COMMENT_AUDIO
                }
            }
            is CommentMoreSpace -> TYPE_PUNCH_PERSONAL_COMMENT_MORE
            is String -> when (item) {
                "PUNCH_RESULT_TITLE" -> 1005
                "TYPE_PUNCH_RESULT_END" -> 1010
                else -> -1
            }
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_PUNCH_SHARE_INFO -> ShareCertificateHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_punch_certificate, parent, false))
            // The title and the end marker share EmptyViewHolder and differ only by layout.
            1005 -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_punch_personal_result_title, parent, false))
            TYPE_PUNCH_RESULT_SUCCESS -> PunchCardViewHolder2(LayoutInflater.from(parent.context).inflate(R.layout.item_punch_result_content, parent, false), itemListener, canComment)
            TYPE_PUNCH_PERSONAL_COMMENT_TEXT -> CommentReplyViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_growth_reply_view, parent, false), headerListener)
            TYPE_PUNCH_PERSONAL_COMMENT_AUDIO -> AudioViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_growth_audio_view, parent, false), headerListener)
            TYPE_PUNCH_PERSONAL_COMMENT_MORE -> CommentMoreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_punch_personal_comment_more, parent, false), itemClickListener)
            1010 -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_result_end, parent, false))
            else -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Casts below hold only while this dispatch agrees with onCreateViewHolder; the title, end
        // marker and -1 rows have no bind step.
        when (getItemViewType(position)) {
            TYPE_PUNCH_SHARE_INFO -> (holder as ShareCertificateHolder).bindShareInfo(items[position] as PunchTaskShareInfo, user)
            TYPE_PUNCH_RESULT_SUCCESS -> (holder as PunchCardViewHolder2).bind(items[position] as PunchResult)
            TYPE_PUNCH_PERSONAL_COMMENT_TEXT -> (holder as CommentReplyViewHolder).bind(items[position] as CommentDataWrapper, punchCommentImageClickBack)
            // Unlike text comments, audio comments get no image click callback.
            TYPE_PUNCH_PERSONAL_COMMENT_AUDIO -> (holder as AudioViewHolder).bind(items[position] as CommentDataWrapper)
            // The more row also needs hasMore, which is read at bind time, so a later change to
            // it shows only after a rebind.
            TYPE_PUNCH_PERSONAL_COMMENT_MORE -> (holder as CommentMoreViewHolder).bind(items[position] as CommentMoreSpace, hasMore)
        }
    }
}
