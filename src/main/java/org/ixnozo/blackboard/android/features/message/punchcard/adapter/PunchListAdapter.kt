/*
 * Flattens a page of punch results into one mixed list, items, in which each result becomes a
 * content row, an action row, its capped comment rows and a trailing spacer or today divider.
 * String markers in the same list stand for the praise header, the end-of-list footer and the
 * today divider. getItemViewType picks a view type from each entry's class or marker, and
 * onBindViewHolder casts the entry back to that class. punchResults holds the plain results for
 * PunchResultSource. Later edits go through PunchResultListHelper, which returns a new list that
 * setItems installs; edits that change results then rebuild punchResults from items.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.User
import com.ixravel.logic.model.punch.CommentData
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultListResponse
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchResultListHelper
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultActionListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultItemListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultSource
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentMoreSpace
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchResultWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.AudioViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.CommentMoreViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.CommentReplyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchCardAvatarHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchCardViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchCardViewHolder2
import org.ixnozo.blackboard.android.ui.widget.action.ItemActionListener
import org.ixnozo.blackboard.android.utils.DateUtils
import kotlin.math.min

/**
 * canManage is passed to both result view holders. punchCommentImageClickBack is passed only when
 * binding text comments, not audio ones.
 */
class PunchListAdapter constructor(
    private val canManage: Boolean,
    private val punchCommentImageClickBack: (CommentDataWrapper) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PunchResultSource {
    
    /**
     * An unknown String marker maps to TYPE_RESULT, and so does an entry of any unlisted class;
     * both inflate item_empty.
     */
    companion object {
        private const val TYPE_RESULT = 1000
        private const val TYPE_PUNCH_RESULT = 1001
        private const val TYPE_PUNCH_COMMENT = 1002
        private const val TYPE_PUNCH_COMMENT_AUDIO = 1003
        private const val TYPE_PUNCH_COMMENT_MORE = 1004
        private const val TYPE_PUNCH_RESULT_END = 1005
        private const val TYPE_PUNCH_PRAISE_LIST = 1006
        private const val TYPE_PUNCH_TODAY_AREA_LINE = 1007
    
        private const val PUNCH_RESULT_END = "PUNCH_RESULT_END"
        private const val PUNCH_PRAISE_LIST = "PUNCH_PRAISE_LIST"
        private const val PUNCH_TODAY_AREA_LINE = "PUNCH_TODAY_AREA_LINE"
        
        private const val TYPE_PUNCH_PERSONAL = 1011
    }
    
    private var resultClickListener: PunchResultItemListener? = null
    private var commentListener: PunchResultActionListener? = null
    private var moreSpaceCallback: ItemClickListener<CommentMoreSpace>? = null
    
    private var praiseCallback: ItemClickListener<List<User>>? = null
    
    private var actionListener: ItemActionListener<PunchResult>? = null
    
    /**
     * After replaceResults or appendResults this list has the results in page order. After
     * addResult or removeResult it is rebuilt from the PunchResult entries in items.
     */
    private var punchResults = ArrayList<PunchResult>()
    private val praiseUsers = ArrayList<User>()
    
    /**
     * This is a var because setItems swaps in the list that the helper returns, rather than
     * copying into the old one.
     */
    private var items = arrayListOf<Any>()
    /**
     * Starts as true. It is passed to every comment-more row when it is bound.
     */
    private var hasMore = true
    /**
     * Only a non-empty replaceResults resets this flag. appendResults keeps it, so the today
     * divider appears at most once across all appended pages.
     */
    private var todayLineAdded = false
    
    /**
     * Returns the same list instance as getPunchResults, so changes a caller makes to it also
     * change the adapter's own list.
     */
    fun getPunchResults3(): ArrayList<PunchResult> {
        return punchResults
    }
    
    fun setItemClickListener(l: PunchResultItemListener?) {
        this.resultClickListener = l
    }
    
    fun setCommentListener(l: PunchResultActionListener?) {
        this.commentListener = l
    }
    
    fun setMoreSpaceCallback(l: ItemClickListener<CommentMoreSpace>?) {
        this.moreSpaceCallback = l
    }
    
    fun setPraiseCallback(l: ItemClickListener<List<User>>?) {
        this.praiseCallback = l
    }
    
    fun setActionListener(l: ItemActionListener<PunchResult>?) {
        this.actionListener = l
    }
    
    override fun getPunchResults(): ArrayList<PunchResult> {
        return punchResults
    }
    
    /**
     * An empty list is ignored and the old praise users stay. Removing the marker and then
     * inserting it at 0 keeps exactly one praise header, always at the top.
     */
    fun updatePraiseUsers(list: List<User>) {
        if (list.isNotEmpty()) {
            praiseUsers.clear()
            praiseUsers.addAll(list)
            items.remove(PUNCH_PRAISE_LIST)
            items.add(0, PUNCH_PRAISE_LIST)
            
            notifyDataSetChanged()
        }
    }
    
    /**
     * An empty or null response clears the old rows, then re-pins the praise header and
     * refreshes.
     */
    fun replaceResults(punchResultList: PunchResultListResponse) {
        val results = punchResultList.resultViews
        // On this path the items are rebuilt with at most 10 comment rows per result.
        if (results != null && results.isNotEmpty()) {
            todayLineAdded = false
            
            val list = buildItems(results, 10)
            items.clear()
            punchResults.clear()
            items.addAll(list)
            punchResults.addAll(results)
            
            hasMore = punchResultList.isHasMore
            // The end footer is added only when the server reports that no more pages remain.
            if (!hasMore) items.add(PUNCH_RESULT_END)
        } else {
            items.clear()
            punchResults.clear()
            hasMore = punchResultList.isHasMore
        }
        // The praise marker is put back at index 0 because items was cleared above.
        if (praiseUsers.isNotEmpty()) {
            items.remove(PUNCH_PRAISE_LIST)
            items.add(0, PUNCH_PRAISE_LIST)
        }
        notifyDataSetChanged()
    }
    
    fun appendResults(punchResultList: PunchResultListResponse) {
        val results = punchResultList.resultViews
        // An empty page leaves hasMore unchanged but still refreshes the list.
        if (results != null && results.isNotEmpty()) {
            val list = buildItems(results, 10)
            // The old footer is removed before the new rows are added, so that a re-added footer
            // ends up last.
            items.remove(PUNCH_RESULT_END)
            items.addAll(list)
            punchResults.addAll(results)
            
            hasMore = punchResultList.isHasMore
            if (!hasMore) items.add(PUNCH_RESULT_END)
        }
        notifyDataSetChanged()
    }
    
    /**
     * A PunchResult is tested before a PunchResultWrapper. A comment with a null audio gets the
     * text layout, and a comment with an audio gets the audio layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item is PunchResult) {
            TYPE_PUNCH_RESULT
        } else if (item is CommentDataWrapper) {
            if (item.commentData.comment.audio == null) TYPE_PUNCH_COMMENT else TYPE_PUNCH_COMMENT_AUDIO
        } else if (item is CommentMoreSpace) {
            TYPE_PUNCH_COMMENT_MORE
        } else if (item is String) {
            when (item) {
                PUNCH_RESULT_END -> TYPE_PUNCH_RESULT_END
                PUNCH_PRAISE_LIST -> TYPE_PUNCH_PRAISE_LIST
                PUNCH_TODAY_AREA_LINE -> TYPE_PUNCH_TODAY_AREA_LINE
                else -> TYPE_RESULT
            }
        } else if (item is PunchResultWrapper) {
            TYPE_PUNCH_PERSONAL
        } else {
            TYPE_RESULT
        }
    }
    
    /**
     * Each holder receives the listener that is current when it is created; setting a listener
     * later does not reach holders that already exist.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The action row built from PunchResultWrapper reuses the same result listener as the
            // result row.
            TYPE_PUNCH_PERSONAL -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_punch_function, parent, false)
                PunchCardViewHolder(view, resultClickListener, canManage, actionListener, false)
            }
            TYPE_PUNCH_RESULT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_punch_result_content, parent, false)
                PunchCardViewHolder2(view, resultClickListener, canManage)
            }
            TYPE_PUNCH_COMMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_growth_reply_view, parent, false)
                CommentReplyViewHolder(view, commentListener)
            }
            TYPE_PUNCH_COMMENT_AUDIO -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_growth_audio_view, parent, false)
                AudioViewHolder(view, commentListener)
            }
            TYPE_PUNCH_COMMENT_MORE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_punch_personal_comment_more, parent, false)
                CommentMoreViewHolder(view, moreSpaceCallback)
            }
            TYPE_PUNCH_RESULT_END -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_result_end, parent, false)
                EmptyViewHolder(view)
            }
            TYPE_PUNCH_PRAISE_LIST -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_praise_layout, parent, false)
                PunchCardAvatarHolder(view, praiseCallback)
            }
            TYPE_PUNCH_TODAY_AREA_LINE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_punch_card_today_area_line, parent, false)
                EmptyViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }
        }
    }
    
    override fun getItemCount(): Int = items.size
    
    /**
     * The end footer, the today divider and empty rows are static layouts, so no case here binds
     * them. The praise header binds the shared praiseUsers list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_PUNCH_PERSONAL -> {
                val punchResult = items[position] as PunchResultWrapper
                (holder as PunchCardViewHolder).bind(punchResult.punchResult)
            }
            TYPE_PUNCH_RESULT -> {
                (holder as PunchCardViewHolder2).bind(items[position] as PunchResult)
            }
            TYPE_PUNCH_COMMENT -> {
                (holder as CommentReplyViewHolder).bind(items[position] as CommentDataWrapper, punchCommentImageClickBack)
            }
            TYPE_PUNCH_COMMENT_AUDIO -> {
                (holder as AudioViewHolder).bind(items[position] as CommentDataWrapper)
            }
            TYPE_PUNCH_COMMENT_MORE -> {
                (holder as CommentMoreViewHolder).bind(items[position] as CommentMoreSpace, hasMore)
            }
            TYPE_PUNCH_PRAISE_LIST -> {
                (holder as PunchCardAvatarHolder).bindUsers(praiseUsers)
            }
        }
    }
    
    /**
     * The adapter keeps newList itself rather than a copy, and punchResults is not touched here;
     * callers whose edits add or remove results follow this with syncPunchResults.
     */
    fun setItems(newList: ArrayList<Any>) {
        items = newList
        notifyDataSetChanged()
    }
    
    /**
     * Uses the same cap of 10 comment rows per result as buildItems.
     */
    fun addComment(resultId: String, commentData: CommentData) {
        setItems(PunchResultListHelper.insertComment(resultId, commentData, 10, items))
    }
    
    fun addComments(resultId: String, commentData: List<CommentData>) {
        setItems(PunchResultListHelper.insertComments(resultId, commentData, 10, items))
    }
    
    /**
     * Replacing a result's rows can change which PunchResult entries exist, so punchResults is
     * rebuilt from items afterwards.
     */
    fun addResult(punchResult: PunchResult) {
        setItems(PunchResultListHelper.replaceResultItems(punchResult, 10, items))
        syncPunchResults()
    }
    
    /**
     * Only comment rows change here, so punchResults does not need to be rebuilt.
     */
    fun removeComments(delCommentIdList: List<String>) {
        setItems(PunchResultListHelper.removeComments(delCommentIdList, items))
    }
    
    fun removeResult(resultId: String) {
        setItems(PunchResultListHelper.removeItemsByResultId(resultId, items))
        syncPunchResults()
    }
    
    /**
     * The rebuilt list follows the order of items, so punchResults stays in the same order as the
     * rows on screen.
     */
    private fun syncPunchResults() {
        punchResults.clear()
        punchResults.addAll(items.filterIsInstance<PunchResult>())
    }
    
    /**
     * Builds a fresh local list and does not touch the items field. For each result it adds the
     * result row, its action row and the first maxCommentSize entries from buildCommentItems (for
     * example, 14 entries are cut to 10).
     */
    private fun buildItems(list: List<PunchResult>, maxCommentSize: Int): List<Any> {
        val items = ArrayList<Any>()
        var index = 0
        while (index < list.size) {
            val result = list[index]
            items.add(result)
            items.add(PunchResultWrapper(result))
            val temp = result.commentList
            if (!temp.isNullOrEmpty()) {
                val commentDataList = PunchResultListHelper.buildCommentItems(temp, result)
                items.addAll(commentDataList.subList(0, min(commentDataList.size, maxCommentSize)))
            }
            // Example, with the flag false and results A and B from today and C from earlier: A
            // gets a spacer, B gets the today divider instead of a spacer and the flag is set, and
            // C, the last result, gets a spacer.
            val next = index + 1
            if (next < list.size) {
                val nextResult = list[next]
                // 当前帖子是今天的而下一个帖子不是今天的，则加一条今天的分割线（只加一次）
                if (!todayLineAdded
                    && DateUtils.isToday(result.createTime)
                    && !DateUtils.isToday(nextResult.createTime)) {
                    items.add(PUNCH_TODAY_AREA_LINE)
                    todayLineAdded = true
                } else {
                    items.add(CommentMoreSpace(result))
                }
            } else {
                // The last result in the page always gets a spacer, because no next result exists
                // to compare its date with.
                items.add(CommentMoreSpace(result))
            }
            
            index = next
        }
        
        return items
    }
}
