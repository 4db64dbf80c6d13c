/*
 * Turns paged punch result responses into one flat row list: an optional header marker, the
 * results with the current user's own placed first and expanded into rows by
 * PunchResultListHelper.buildResultItems, an empty marker when a response has no results, and an
 * end marker once no more pages remain. setResults rebuilds that list from nothing, while
 * appendResults adds to it, and both redraw the whole list. The items, punchResultList, hasMore,
 * showEmpty and resultList state comes from PunchCardAdapter. getItemViewType maps each row's
 * class or marker string to a view type, which onCreateViewHolder and onBindViewHolder both use to
 * choose and fill the holder.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.logic.entity.Myself
import com.ixravel.logic.model.PunchReceipt
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultListResponse

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchResultListHelper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentMoreSpace
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchResultWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.CommentMoreViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.CommentReplyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.AudioViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyReleaseHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchCardButtonsHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchCardViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchCardViewHolder2
import org.ixnozo.blackboard.android.ui.widget.action.ItemActionListener

/**
 * The adapter keeps items and the punch result list in step; items also holds marker strings
 * and comment items between results.
 */
class PunchCardListAdapter(private val isOwnerView: Boolean,
                           private val showHeader: Boolean,
                           private val showEmptyAction: Boolean,
                           private val showFunction: Boolean,
                           private val title: String?,
                           private val commentImageClickListener: (CommentDataWrapper) -> Unit) : PunchCardAdapter() {

    private var emptyListener: ItemClickListener<Any>? = null
    private var actionListener: ItemActionListener<PunchResult>? = null
    /**
     * Both counts are read only when the header row binds.
     */
    private var punchedCount = 0
    private var totalCount = 0
    /**
     * Starts as UnPunch and is passed to the header holder; setting it does not redraw, so a new
     * status shows on the next bind, for example after setCounts or setResults.
     */
    private var receiptStatus = PunchReceipt.PunchReceiptStatus.UnPunch

    /**
     * Holders receive this listener when they are created, so a later call reaches only holders
     * created after it.
     */
    fun setEmptyListener(emptyListener: ItemClickListener<Any>?) {
        this.emptyListener = emptyListener
    }

    fun setActionListener(actionListener: ItemActionListener<PunchResult>?) {
        this.actionListener = actionListener
    }

    fun setReceiptStatus(status: PunchReceipt.PunchReceiptStatus) {
        this.receiptStatus = status
    }

    /**
     * Redraws the whole list so the header shows the new counts.
     */
    fun setCounts(punchedCount: Int, totalCount: Int) {
        this.punchedCount = punchedCount
        this.totalCount = totalCount
        notifyDataSetChanged()
    }

    /**
     * Replaces everything: both lists are cleared before any row is added.
     */
    fun setResults(punchResultListResponse: PunchResultListResponse) {
        resultList = punchResultListResponse
        items.clear()
        punchResultList.clear()
        // showEmpty is reset to false only when a header is used; without one it keeps its
        // previous value unless the empty branch below sets it.
        if (showHeader) {
            showEmpty = false
            items.add(ITEM_HEADER)
        }
        if (punchResultListResponse.resultViews.isNullOrEmpty()) {
            showEmpty = true
            // Removing before adding leaves exactly one empty marker at the tail.
            items.remove(ITEM_EMPTY)
            items.add(ITEM_EMPTY)
        } else {
            val results = punchResultListResponse.resultViews
            groupResults(results)
            // hasMore is only updated when the response has results; an empty response leaves the
            // previous value.
            hasMore = punchResultListResponse.isHasMore
            if (!hasMore) {
                items.remove(ITEM_RESULT_END)
                items.add(ITEM_RESULT_END)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Keeps existing rows and adds the new page after them.
     */
    fun appendResults(punchResultListResponse: PunchResultListResponse) {
        resultList = punchResultListResponse
        val results = punchResultListResponse.resultViews
        if (!results.isNullOrEmpty()) {
            groupResults(results)
        }
        hasMore = punchResultListResponse.isHasMore
        if (!hasMore) {
            // Removing, then adding, moves the end marker to the tail behind the rows just
            // appended and keeps a single copy.
            items.remove(ITEM_RESULT_END)
            items.add(ITEM_RESULT_END)
        }
        notifyDataSetChanged()
    }

    // Own results are listed before everyone else's
    private fun groupResults(results: List<PunchResult>) {
        // A result counts as the user's own only when its sender is present and the sender id
        // equals Myself's userId; a null sender goes with the others. Order inside each group is
        // kept. For a page [A(other), B(own), C(other)], punchResultList gets [B, A, C]. Grouping
        // applies per call, so own results on a later page still follow the earlier page's rows.
        val myselfResult = arrayListOf<PunchResult>()
        val otherResult = arrayListOf<PunchResult>()
        for (r in results) {
            if (r.sender != null && Myself.get().userId == r.sender.id) {
                myselfResult.add(r)
            } else {
                otherResult.add(r)
            }
        }
        if (myselfResult.isNotEmpty()) {
            punchResultList.addAll(myselfResult)
            // punchResultList receives the bare results, while items receives the expanded rows
            // from buildResultItems.
            items.addAll(PunchResultListHelper.buildResultItems(myselfResult, 10))
        }
        if (otherResult.isNotEmpty()) {
            punchResultList.addAll(otherResult)
            items.addAll(PunchResultListHelper.buildResultItems(otherResult, 10))
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Comments split on whether they carry audio. A String matches a marker by value, and any
        // other item yields -1, which onCreateViewHolder maps to the item_empty layout and
        // onBindViewHolder leaves unbound.
        return when {
            item is PunchResult -> TYPE_PUNCH_RESULT_ITEM
            item is CommentDataWrapper -> if (item.commentData.comment.audio == null) TYPE_PUNCH_RESULT_COMMENT_ITEM else TYPE_PUNCH_RESULT_COMMENT_AUDIO_ITEM
            item is CommentMoreSpace -> TYPE_PUNCH_RESULT_COMMENT_MORE
            item is String && item == ITEM_HEADER -> TYPE_PUNCH_RESULT_HEADER
            item is String && item == ITEM_RESULT_END -> TYPE_PUNCH_RESULT_END
            item is String && item == ITEM_EMPTY -> TYPE_PUNCH_EMPTY
            item is PunchResultWrapper -> TYPE_PUNCH_FUNCTION_ITEM
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TYPE_PUNCH_RESULT_HEADER -> {
                // The header holder gets footerListener, while the comment holders below get
                // headerListener.
                PunchCardButtonsHolder(LayoutInflater.from(parent.context).inflate(R.layout.header_punch_result, parent, false), footerListener)
            }
            TYPE_PUNCH_EMPTY -> {
                // showEmptyAction and emptyListener are fixed on this holder at creation.
                EmptyReleaseHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_punch_card_empty, parent, false), showEmptyAction, emptyListener)
            }
            TYPE_PUNCH_RESULT_ITEM -> PunchCardViewHolder2(LayoutInflater.from(parent.context).inflate(R.layout.item_punch_result_content, parent, false), itemListener, isOwnerView)
            TYPE_PUNCH_RESULT_COMMENT_ITEM -> CommentReplyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_growth_reply_view, parent, false), headerListener)
            TYPE_PUNCH_RESULT_COMMENT_AUDIO_ITEM -> AudioViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_growth_audio_view, parent, false), headerListener)
            TYPE_PUNCH_RESULT_COMMENT_MORE -> CommentMoreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_punch_personal_comment_more, parent, false), itemClickListener)
            TYPE_PUNCH_RESULT_END -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_result_end, parent, false))
            TYPE_PUNCH_FUNCTION_ITEM -> PunchCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_punch_function, parent, false), itemListener, isOwnerView, actionListener, false)
            else -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // End, empty and unknown rows have no data to bind, so they fall through.
        when(getItemViewType(position)) {
            TYPE_PUNCH_RESULT_HEADER -> {
                (holder as PunchCardButtonsHolder).bindPunchResult(punchedCount, showEmptyAction, totalCount, showEmpty, showFunction, receiptStatus)
            }
            TYPE_PUNCH_RESULT_ITEM -> {
                (holder as PunchCardViewHolder2).bind(items[position] as PunchResult)
            }
            TYPE_PUNCH_RESULT_COMMENT_ITEM -> {
                (holder as CommentReplyViewHolder).bind(items[position] as CommentDataWrapper, commentImageClickListener)
            }
            TYPE_PUNCH_RESULT_COMMENT_AUDIO_ITEM -> {
                (holder as AudioViewHolder).bind(items[position] as CommentDataWrapper)
            }
            TYPE_PUNCH_RESULT_COMMENT_MORE -> {
                (holder as CommentMoreViewHolder).bind(items[position] as CommentMoreSpace, hasMore)
            }
            TYPE_PUNCH_FUNCTION_ITEM -> {
                (holder as PunchCardViewHolder).bind((items[position] as PunchResultWrapper).punchResult)
            }
        }
    }

    companion object {
        /**
         * RecyclerView reuses holders by view type, so every value here must differ from the
         * others.
         */
        private const val TYPE_PUNCH_RESULT_ITEM = 1006
        private const val TYPE_PUNCH_RESULT_COMMENT_ITEM = 1007
        private const val TYPE_PUNCH_RESULT_COMMENT_AUDIO_ITEM = 1008
        private const val TYPE_PUNCH_RESULT_COMMENT_MORE = 1009
        private const val TYPE_PUNCH_RESULT_END = 1010
        private const val TYPE_PUNCH_FUNCTION_ITEM = 1011
        private const val TYPE_PUNCH_RESULT_HEADER = 2001
        private const val TYPE_PUNCH_EMPTY = 2002

        // Marker items kept in the data list
        private const val ITEM_HEADER = "PUNCH_CARD_HEADER"
        private const val ITEM_RESULT_END = "TYPE_PUNCH_RESULT_END"
        private const val ITEM_EMPTY = "PUNCH_EMPTY"
    }
}
