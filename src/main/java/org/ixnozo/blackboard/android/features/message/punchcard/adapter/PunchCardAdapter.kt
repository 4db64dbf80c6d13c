/*
 * Abstract RecyclerView adapter base for punch-result feeds. It holds a mixed row list, items, and
 * a separate list of PunchResult objects for PunchResultSource. Each change goes through
 * PunchResultListHelper, which returns a new row list. Assigning that list to items adds an empty
 * marker when it holds no results and refreshes the whole list. View types and binding are left to
 * subclasses.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.punch.CommentData
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultListResponse
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchResultListHelper
import org.ixnozo.blackboard.android.features.message.punchcard.listener.ItemActionListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultActionListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultItemListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultSource
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentMoreSpace

/**
 * 打卡作业适配器基类
 */
abstract class PunchCardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PunchResultSource {
    
    var resultList: PunchResultListResponse? = null
    
    var itemListener: PunchResultItemListener? = null
    var headerListener: PunchResultActionListener? = null
    var itemClickListener: ItemClickListener<CommentMoreSpace>? = null
        /**
         * Only setOnItemClickListener can change this from outside.
         */
        private set
    var footerListener: ItemActionListener<Any>? = null
    
    /**
     * Becomes true when an assigned list has no results.
     */
    protected var showEmpty: Boolean = false
    protected var hasMore: Boolean = true
    
    /**
     * Item 列表 - 使用 setter 自动处理空状态
     */
    var items: ArrayList<Any> = ArrayList()
        set(value) {
            // Runs before the field is replaced; the PUNCH_EMPTY marker goes into the incoming
            // list.
            updateEmptyState(value)
            field = value
            notifyDataSetChanged()
        }
    
    val punchResultList: ArrayList<PunchResult> = ArrayList()
    
    fun setOnItemClickListener(listener: ItemClickListener<CommentMoreSpace>) {
        itemClickListener = listener
    }
    
    /**
     * The count includes the empty marker row when it is present.
     */
    override fun getItemCount(): Int = items.size
    
    fun getDataList(): ArrayList<Any> = items
    
    /**
     * Separate from items; the subclasses fill it in, and addResult and removeResult keep it in
     * step with the rows.
     */
    override fun getPunchResults(): ArrayList<PunchResult> = punchResultList
    
    /**
     * 添加评论
     */
    fun addComment(resultId: String, comment: CommentData) {
        // The helper's returned list is assigned back, so the setter runs its empty check and
        // refreshes the list.
        items = PunchResultListHelper.insertComment(resultId, comment, 10, items)
    }
    
    /**
     * 批量添加评论
     */
    fun addComments(resultId: String, comments: List<CommentData>) {
        items = PunchResultListHelper.insertComments(resultId, comments, 10, items)
    }
    
    /**
     * 添加作业结果
     */
    fun addResult(result: PunchResult) {
        items = PunchResultListHelper.replaceResultItems(result, 10, items)
        val index = punchResultList.indexOfFirst { it.id == result.id }
        // A result that is not already in punchResultList is not appended; only existing entries
        // are replaced.
        if (index != -1) punchResultList[index] = result
    }
    
    /**
     * 删除评论
     */
    fun removeComments(delCommentIdList: List<String>) {
        items = PunchResultListHelper.removeComments(delCommentIdList, items)
    }
    
    /**
     * 根据作业结果ID删除相关条目
     */
    fun removeResult(resultId: String) {
        items = PunchResultListHelper.removeItemsByResultId(resultId, items)
        // Every entry with that id is dropped, so duplicates go too.
        punchResultList.removeAll { it.id == resultId }
    }
    
    /**
     * 更新空状态
     */
    private fun updateEmptyState(list: ArrayList<Any>) {
        if (PunchResultListHelper.hasNoResults(list)) {
            showEmpty = true
            // Removing first and then adding leaves one marker at the end, for example [header,
            // "PUNCH_EMPTY", x] becomes [header, x, "PUNCH_EMPTY"].
            list.remove("PUNCH_EMPTY")
            list.add("PUNCH_EMPTY")
        }
    }
    
    companion object
}
