/*
 * Turns pages of homework results into one flat list of mixed row objects for a RecyclerView. Each
 * result becomes a run of rows: the result itself, attachment and link sections, an optional oral
 * item, an action row, up to pageSize comments, a comment-more row and a separator line. A remind
 * row may head the list, and an end marker may close it. replaceResults and appendResults build
 * these rows through buildDataList and keep homeworkResults in step with them. getItemViewType
 * maps each row object to an int id, and onCreateViewHolder and onBindViewHolder branch on that
 * same id. Later edits pass dataList to HomeworkResultHelper and install the returned list through
 * setDataList.
 */
package org.ixnozo.blackboard.android.features.message.homework.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.common.collect.Lists
import com.ixravel.commons.StringUtils
import com.ixravel.logic.http.response.HomeworkComment
import com.ixravel.logic.http.response.HomeworkResultListResponse
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.OralItem
import com.ixravel.logic.model.User

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkCommentActionListener
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkRemindClickListener
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkResultClickListener
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkResultListSource
import org.ixnozo.blackboard.android.features.message.homework.callback.OralItemClickListener
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkModelMapper
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkResultHelper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkResultWrapper as HomeworkAction
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkOralItemWrapper as HomeworkAiSpeech
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAttachmentBean
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentDataWrapper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentMoreSpace
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkLink
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkRemind
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkResultBean
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkSubTitle
import org.ixnozo.blackboard.android.features.message.homework.viewholder.AiSpeechViewHolder
import org.ixnozo.blackboard.android.features.message.homework.viewholder.AttachmentViewHolder
import org.ixnozo.blackboard.android.features.message.homework.viewholder.CommentMoreViewHolder
import org.ixnozo.blackboard.android.features.message.homework.viewholder.ContentTitleViewHolder
import org.ixnozo.blackboard.android.features.message.homework.viewholder.HomeworkRemindViewHolder
import org.ixnozo.blackboard.android.features.message.homework.viewholder.HomeworkResultViewHolder
import org.ixnozo.blackboard.android.features.message.homework.viewholder.HomeworkResultViewHolder2
import org.ixnozo.blackboard.android.features.message.homework.viewholder.LinkViewHolder
import org.ixnozo.blackboard.android.features.message.homework.viewholder.ReplyAudioViewHolder
import org.ixnozo.blackboard.android.features.message.homework.viewholder.ReplyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages.MultipleDataWrapper
import org.ixnozo.blackboard.android.ui.widget.action.ItemActionListener

/**
 * Marker row placed after the last result once the server reports no more pages. getItemViewType
 * matches it by string equality, so any String row equal to this value gets type 1005.
 */
private const val HOMEWORK_RESULT_END = "HOMEWORK_RESULT_END"
/**
 * remind is one shared object: buildDataList may insert it as a row, and updateRemind changes its
 * fields in place. clickable decides whether tapping a result image opens the preview.
 */
open class HomeworkResultAdapter(private val allowPreview: Boolean, private val clickable: Boolean, private val canOperate: Boolean,
                            private val activity: Activity, private val homeworkMessageId: String, private val messageId: Long,
                            private val remind: HomeworkRemind?, private val imageViewCallback: ((ArrayList<MultipleDataWrapper>, result: Any, position: Int, allowPreview: Boolean) -> Unit)?,
                            private val commentClickCallback: ((homeworkComment: HomeworkCommentDataWrapper, position: Int) -> Unit)?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), HomeworkResultListSource {

    /**
     * Caps how many comments per result buildDataList shows, and is also passed to the helper
     * edits. The getter returns 10 on every read; subclasses may override it.
     */
    open val pageSize: Int
        get() = 10

    /**
     * These listeners are handed to view holders when onCreateViewHolder runs, so a holder that
     * already exists keeps the value it got at creation.
     */
    var itemListener: HomeworkResultClickListener? = null
    var commentListener: HomeworkCommentActionListener? = null
    var moreSpaceCallback: ItemClickListener<HomeworkCommentMoreSpace>? = null
    var userListCallback: ItemClickListener<List<User>>? = null
    var remindListener: HomeworkRemindClickListener? = null
    var aiSpeechListener: OralItemClickListener? = null
    var actionHandler: ItemActionListener<HomeworkResult>? = null

    /**
     * Holds results in the order received. Only replaceResults (clear, then add) and appendResults
     * (add) change it; the helper-based edits change dataList only.
     */
    private val homeworkResults: ArrayList<HomeworkResult> = ArrayList()
    /**
     * Delegates to homeworkResults, so it reads the very same list instance.
     */
    val resultsList: ArrayList<HomeworkResult> by ::homeworkResults
    /**
     * Returns the live list, not a copy, so callers see later appends.
     */
    override fun getResultList(): ArrayList<HomeworkResult> = homeworkResults


    /**
     * Rows in display order; each element's class picks its view type. setDataList swaps in the
     * caller's list object itself.
     */
    var dataList: ArrayList<Any> = ArrayList()
        private set

    /**
     * Taken from the latest response; while false, HOMEWORK_RESULT_END is kept as the last row.
     */
    private var hasMore = true

    /**
     * Rebuilds everything from the first page. When resultViews is null or empty, the old rows and
     * results stay, but notifyDataSetChanged still runs. Only this path passes remind, so a remind
     * row can only sit at the top.
     */
    fun replaceResults(homeworkResultList: HomeworkResultListResponse) {
        homeworkResultList.resultViews?.takeIf { it.isNotEmpty() }?.let {
            // Rows are built before clearing, so a throw in the mappers leaves the old lists as
            // they were.
            val baseDataList = buildDataList(it, pageSize, remind)
            dataList.clear()
            homeworkResults.clear()
            dataList.addAll(baseDataList)
            homeworkResults.addAll(it)
            hasMore = homeworkResultList.isHasMore
            // E.g. two results and isHasMore false give two result runs followed by the end marker
            // as the last row.
            if (!hasMore) {
                dataList.add(HOMEWORK_RESULT_END)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Adds the next page after the existing rows, without a remind row.
     */
    fun appendResults(homeworkResultList: HomeworkResultListResponse) {
        homeworkResultList.resultViews?.takeIf { it.isNotEmpty() }?.let {
            val baseDataList = buildDataList(it, pageSize)
            // Takes out the old marker before new rows are added, so it can be re-added as the
            // last row; this does nothing when no marker is present.
            dataList.remove(HOMEWORK_RESULT_END)
            dataList.addAll(baseDataList)
            homeworkResults.addAll(it)
            hasMore = homeworkResultList.isHasMore
            if (!hasMore) {
                dataList.add(HOMEWORK_RESULT_END)
            }
        }

        notifyDataSetChanged()
    }

    // View type ids shared by getItemViewType, onCreateViewHolder and onBindViewHolder
    override fun getItemViewType(position: Int): Int {
        // Branch order matters only for classes that match more than one case; unmatched rows fall
        // to 1000, which binds nothing.
        return when (val item = dataList[position]) {
            is HomeworkResult -> 1001
            is HomeworkCommentDataWrapper -> {
                // A comment carrying audio gets the audio reply layout, 1003; any other comment
                // gets the text reply layout, 1002.
                if (item.commentData.comment.audio != null) {
                    1003
                } else 1002
            }
            is HomeworkCommentMoreSpace -> 1004
            is HomeworkSubTitle -> {
                    // Both section kinds share ContentTitleViewHolder; a subtitle with any other
                    // type string becomes an empty row.
                    if (item.type == "TYPE_ATTACHMENT" || item.type == "TYPE_LINK") {
                            1008
                    } else {
                            1000
                    }
            }
            is HomeworkAttachmentBean -> 1009
            is HomeworkLink -> 1010
            is HomeworkAction -> 1007
            is HomeworkResultBean -> 1006
            is String -> {
                // A String row other than the end marker becomes an empty row.
                if (item == HOMEWORK_RESULT_END) {
                    1005
                } else 1000
            }
            is HomeworkRemind -> 1011
            is HomeworkAiSpeech -> 1012
            else -> 1000
        }
    }

    /**
     * Each holder is built with the listener values and flags as they stand at this call.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1001 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_homework_result_content, parent, false)
                HomeworkResultViewHolder2(itemView, itemListener, allowPreview, clickable, messageId)
            }
            1002 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_homework_reply_view, parent, false)
                ReplyViewHolder(itemView, commentListener, homeworkMessageId)
            }
            1003 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_homework_reply_audio, parent, false)
                ReplyAudioViewHolder(itemView, commentListener)
            }
            1004 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_homework_comment_more, parent, false)
                CommentMoreViewHolder(itemView, moreSpaceCallback)
            }
            1005 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_result_end, parent, false)
                // 1005 and 1006 use the same holder with different layouts and have no branch in
                // onBindViewHolder, so they show fixed content.
                EmptyViewHolder(itemView)
            }
            1006 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_result_line, parent, false)
                EmptyViewHolder(itemView)
            }
            1007 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_homework_action, parent, false)
                HomeworkResultViewHolder(itemView, itemListener, clickable, canOperate, false, actionHandler)
            }
            1008 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_sub_title, parent, false)
                ContentTitleViewHolder(itemView)
            }
            1009 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_attachment, parent, false)
                AttachmentViewHolder(itemView, itemListener)
            }
            1010 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_link, parent, false)
                LinkViewHolder(itemView, itemListener)
            }
            1011 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_homework_remind, parent, false)
                HomeworkRemindViewHolder(itemView, remindListener)
            }
            1012 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_homework_aispeech, parent, false)
                AiSpeechViewHolder(itemView, aiSpeechListener)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(itemView)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Works out the view type again from dataList, so the cast below matches the holder made for
     * that type. Types 1000, 1005 and 1006 have nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1001 -> {
                // When clickable is true, an image tap at index i calls
                // openImagePreviewFor(result, i). When it is false, null is passed instead.
                val result = dataList[position] as HomeworkResult
                (holder as HomeworkResultViewHolder2).bind(result, if (clickable) {
                    { index: Int -> openImagePreviewFor(result, index) }
                } else null)
            }
            1002 -> (holder as ReplyViewHolder).bind(dataList[position] as HomeworkCommentDataWrapper, clickable, commentClickCallback)
            1003 -> (holder as ReplyAudioViewHolder).bind(dataList[position] as HomeworkCommentDataWrapper)
            1004 -> (holder as CommentMoreViewHolder).bind(dataList[position] as HomeworkCommentMoreSpace)
            1007 -> (holder as HomeworkResultViewHolder).bind(dataList[position] as HomeworkAction)
            1008 -> (holder as ContentTitleViewHolder).bind(dataList[position] as HomeworkSubTitle)
            1009 -> (holder as AttachmentViewHolder).bind(dataList[position] as HomeworkAttachmentBean)
            1010 -> (holder as LinkViewHolder).bind(dataList[position] as HomeworkLink)
            1011 -> (holder as HomeworkRemindViewHolder).bind(dataList[position] as HomeworkRemind)
            1012 -> (holder as AiSpeechViewHolder).bind(dataList[position] as HomeworkAiSpeech)
        }
    }

    /**
     * Gathers every result row that has images, in row order, each with its own copy of the image
     * list, so the preview can page across results. E.g. results A with 2 images, B with 0 and C
     * with 3 give two groups, A then C. result and position mark the image tapped.
     */
    private fun openImagePreviewFor(result: HomeworkResult, position: Int) {
        val imageGroupList = ArrayList<MultipleDataWrapper>()
        for (anyItem in dataList) {
            if (anyItem is HomeworkResult && anyItem.images.isNotEmpty()) {
                imageGroupList.add(MultipleDataWrapper(anyItem, Lists.newArrayList(anyItem.images)))
            }
        }

        // With no imageViewCallback set, the gathered list is thrown away.
        imageViewCallback?.invoke(imageGroupList, result, position, allowPreview)
    }

    /**
     * Replaces the list reference and redraws all rows, since the helpers return whole lists
     * rather than changed positions.
     */
    fun setDataList(newList: ArrayList<Any>) {
        this.dataList = newList
        notifyDataSetChanged()
    }

    /**
     * The helper gets pageSize so the new comment can be fitted within the per-result limit used
     * by buildDataList.
     */
    open fun addComment(resultId: String, commentData: HomeworkComment) {
        val updateList = HomeworkResultHelper.addComment(resultId, commentData, pageSize, dataList)
        setDataList(updateList)
    }

    open fun addComments(resultId: String, commentDatas: List<HomeworkComment>) {
        setDataList(HomeworkResultHelper.addComments(resultId, commentDatas, pageSize, dataList))
    }

    fun updateResult(homeworkResult: HomeworkResult) {
        setDataList(HomeworkResultHelper.replaceResultItems(homeworkResult, pageSize, dataList))
    }

    /**
     * Does nothing for a null or empty id, or when no loaded result has that id. Otherwise it sets
     * the oral item on that result object and rebuilds its rows through updateResult.
     */
    fun updateOralItem(resultId: String?, oralItem: OralItem) {
        if (StringUtils.isEmpty(resultId)) {
            return
        }
        resultList.firstOrNull { it.id == resultId }?.apply {
            this.oralItem = oralItem
            updateResult(this)
        }
    }

    /**
     * Takes the list of deleted comment ids and installs the list the helper returns.
     */
    fun removeComments(delCommentIdList: MutableList<String>) {
        setDataList(HomeworkResultHelper.removeDeletedComments(delCommentIdList, dataList))
    }

    /**
     * homeworkResults is left as it is here; only dataList is replaced.
     */
    fun removeResult(resultId: String) {
        setDataList(HomeworkResultHelper.removeItemsByResultId(resultId, dataList))
    }

    /**
     * Does nothing unless a remind was given to the constructor.
     */
    fun updateRemind(needRemind: Boolean, canRemind: Boolean, remindCount: Int) {
        if (remind != null) {
            // With no result rows left, the remind row is dropped and the flags are left as they
            // were.
            if (dataList.filterIsInstance<HomeworkResult>().isEmpty()) {
                dataList.remove(remind)
                notifyDataSetChanged()
                return
            }
            // Checks for any HomeworkRemind row, not only the shared remind object.
            val hasRemind = dataList.filterIsInstance<HomeworkRemind>().isNotEmpty()
            remind.isNeedRemind = needRemind
            remind.canRemind = canRemind
            remind.remindCount = remindCount
            if (needRemind && !hasRemind) {
                // no HomeworkRemind in the list yet, so it goes to the top
                dataList.add(0, remind)
                notifyDataSetChanged()
            } else {
                notifyItemChanged(0)
            }
        }
    }

    /**
     * Rows per result, in order: result, attachment subtitle and items, link subtitle and items,
     * oral item, action, comments, more-space, line. E.g. one attachment, no links, not AISPEECH,
     * 12 comments and pageSize 10 give 1+1+1+1+10+1+1 = 16 rows.
     */
    private fun buildDataList(list: List<HomeworkResult>, pageSize: Int, remind: HomeworkRemind? = null): List<Any> {
        val baseDataList = ArrayList<Any>()
        // The remind row is added only when isNeedRemind is true; the list is still empty here, so
        // index 0 makes it the first row.
        remind?.let { if (it.isNeedRemind) baseDataList.add(0, it) }
        list.forEach {
            baseDataList.add(it)
            val attachments = HomeworkModelMapper.toAttachmentModels(it.attachments, it)
            val links = HomeworkModelMapper.toLinkModels(it.extras, it)
            if (attachments.isNotEmpty()) {
                baseDataList.add(HomeworkSubTitle(it, "TYPE_ATTACHMENT"))
                baseDataList.addAll(attachments)
            }
            if (links.isNotEmpty()) {
                baseDataList.add(HomeworkSubTitle(it, "TYPE_LINK"))
                baseDataList.addAll(links)
            }
            // An oral row appears only when oralItem is non-null and the result's type is
            // AISPEECH.
            it.oralItem?.takeIf { _ -> it.homeworkType == Homework.Type.AISPEECH }?.let { item ->
                baseDataList.add(HomeworkAiSpeech(it, item))
            }
            baseDataList.add(HomeworkAction(it))
            it.commentList?.takeIf { list -> list.isNotEmpty() }?.let { commentList ->
                val commentDataList = HomeworkResultHelper.wrapComments(commentList, it)
                // coerceAtMost keeps the end index within the list, so a result with fewer
                // comments than pageSize shows all of them.
                baseDataList.addAll(commentDataList.subList(0, commentDataList.size.coerceAtMost(pageSize)))
            }
            // The more-space row is added for every result, even one with no comments.
            baseDataList.add(HomeworkCommentMoreSpace(it))
            baseDataList.add(HomeworkResultBean(it))
        }
        return baseDataList
    }

    companion object {
    }
}
