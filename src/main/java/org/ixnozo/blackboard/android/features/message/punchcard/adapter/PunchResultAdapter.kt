/*
 * Builds a paged list of punch results. setResults replaces everything with the first page, and
 * appendResults adds each later page. Both expand results into rows through PunchResultListHelper
 * and record hasMore from the response. When no more pages remain, a single
 * "TYPE_PUNCH_RESULT_END" string is kept as the last row. getItemViewType maps row classes, and
 * that one string, to types that onCreateViewHolder and onBindViewHolder handle in matching pairs.
 * hasMore is shared state that is read again by the more-comments rows each time they are bound.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultListResponse
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchResultListHelper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentMoreSpace
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.AudioViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.CommentMoreViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.CommentReplyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchCardViewHolder2

/**
 * Adapter for a paged list of punch results, each followed by its comment rows. Rows live in
 * items as mixed objects, and the row type is chosen from each object's class.
 */
class PunchResultAdapter(
    private val isEditable: Boolean,
    punchCommentImageClickBack: (data: CommentDataWrapper) -> Unit
) : PunchCardAdapter() {

    /**
     * Passed to every text reply row at bind time.
     */
    private val commentImageClickListener = punchCommentImageClickBack

    /**
     * Stores the response in resultList and clears both lists before filling them. If resultViews
     * is null or empty, the list ends up empty and hasMore keeps its previous value.
     */
    fun setResults(punchResultList: PunchResultListResponse) {
        resultList = punchResultList
        items.clear()
        this.punchResultList.clear()
        punchResultList.resultViews?.let {
            if (it.isNotEmpty()) {
                this.punchResultList.addAll(it)
                // Each result expands into its result row plus comment rows. The 10 is passed
                // through to the helper as given.
                val list = PunchResultListHelper.buildResultItems(it, 10)
                items.addAll(list)
                hasMore = punchResultList.isHasMore
                if (!hasMore) {
                    // Here items was just cleared, so the remove finds nothing, and the add puts
                    // the marker last.
                    items.remove("TYPE_PUNCH_RESULT_END")
                    items.add("TYPE_PUNCH_RESULT_END")
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Keeps existing rows and appends the new page's rows. A null or empty page changes nothing
     * except triggering a refresh.
     */
    fun appendResults(punchResultList: PunchResultListResponse) {
        punchResultList.resultViews?.let {
            if (it.isNotEmpty()) {
                this.punchResultList.addAll(it)
                val list = PunchResultListHelper.buildResultItems(it, 10)
                items.addAll(list)
                hasMore = punchResultList.isHasMore
                if (!hasMore) {
                    // Moves the marker to the end. For example, [r1, c1, END] plus the page [r2]
                    // becomes [r1, c1, END, r2]. Removing the first END gives [r1, c1, r2], and
                    // adding gives [r1, c1, r2, END].
                    items.remove("TYPE_PUNCH_RESULT_END")
                    items.add("TYPE_PUNCH_RESULT_END")
                }
            }
        }
        // Every row is redrawn, even though only rows at the end changed.
        notifyDataSetChanged()
    }

    // View types: 1006 result content, 1007 text reply, 1008 audio reply, 1009 more comments, 1010 list end
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is PunchResult -> {
                1006
            }
            is CommentDataWrapper -> {
                if ((items[position] as CommentDataWrapper).commentData.comment.audio == null) {
                    1007
                } else {
                    1008
                }
            }
            is CommentMoreSpace -> {
                1009
            }
            is String -> {
                // Only the end-marker string gets a type, and any other string falls to -1 and an
                // empty row.
                if (items[position] == "TYPE_PUNCH_RESULT_END") {
                    1010
                } else {
                    -1
                }
            }
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1006 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_punch_result_content, parent, false)
                // isEditable (the card's creator) is the row's allowShield: others' results offer
                // shielding.
                PunchCardViewHolder2(view, itemListener, allowShield = isEditable)
            }
            1007 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_growth_reply_view, parent, false)
                CommentReplyViewHolder(view, headerListener)
            }
            1008 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_growth_audio_view, parent, false)
                AudioViewHolder(view, headerListener)
            }
            1009 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_punch_personal_comment_more, parent, false)
                // The more-comments row gets itemClickListener rather than headerListener.
                CommentMoreViewHolder(view, itemClickListener)
            }
            1010 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_result_end, parent, false)
                // The end row is a static layout and is never bound.
                EmptyViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The row type is recomputed from items, so each cast below matches the holder created
        // for that type. Types 1010 and -1 need no binding.
        when (getItemViewType(position)) {
            1006 -> {
                (holder as PunchCardViewHolder2).bind(items[position] as PunchResult)
            }
            1007 -> {
                (holder as CommentReplyViewHolder).bind(items[position] as CommentDataWrapper, commentImageClickListener)
            }
            1008 -> {
                (holder as AudioViewHolder).bind(items[position] as CommentDataWrapper)
            }
            // hasMore is read at each bind, so rows rebound after a page load see the latest
            // value.
            1009 -> {
                (holder as CommentMoreViewHolder).bind(items[position] as CommentMoreSpace, hasMore)
            }

        }
    }

}
