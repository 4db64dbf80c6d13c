/*
 * Shows the detail list for one homework result in a RecyclerView. setHomeworkResult rebuilds the
 * flat dataList from that result through HomeworkResultHelper, and getItemViewType maps each
 * item's runtime type to a numeric code. onCreateViewHolder and onBindViewHolder handle the
 * appraisal, action, divider, empty and setting codes here and pass every other code to
 * HomeworkResultAdapter, which owns dataList and resultsList. Because classroomId is handed to
 * appraisal title holders when they are created, it must be set by setHomeworkResult before those
 * rows are laid out.
 */
package org.ixnozo.blackboard.android.features.message.homework.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.HomeworkResult
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.viewholder.HomeworkAppraisalViewHolder
import org.ixnozo.blackboard.android.features.message.homework.viewholder.HomeworkEvaluationViewHolder
import org.ixnozo.blackboard.android.features.message.homework.viewholder.HomeworkResultViewHolder
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkResultHelper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkResultWrapper as HomeworkAction
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAppraisalViewWrapper as HomeworkAppraisalView
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAppraisalViewsWrapper as HomeworkAppraisalViews
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAttachmentBean
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentDataWrapper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkDividerBean
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkLink
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkOralItemWrapper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkSetting
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkSettingDownShellBean
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkSubTitle
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages.MultipleDataWrapper
import android.view.View

/**
 * The parent constructor gets a fixed true in its first position and a fixed null in its seventh,
 * so callers of this adapter cannot change those two.
 */
open class HomeworkDetailAdapter(
    private val isTeacher: Boolean,
    private val isEditable: Boolean,
    activity: Activity,
    homeworkMessageId: String,
    checkBookNo: Long,
    moreSpaceCallback: ((ArrayList<MultipleDataWrapper>, Any, Int, Boolean) -> Unit)?,
    commentListener: ((HomeworkCommentDataWrapper, Int) -> Unit)?
) : HomeworkResultAdapter(true, isTeacher, isEditable, activity, homeworkMessageId, checkBookNo, null, moreSpaceCallback, commentListener) {

    /**
     * Stays empty until setHomeworkResult runs, so any 1013 holder created before then receives an
     * empty classroom id.
     */
    private var classroomId = ""

    companion object {
        /** 默认每页的item数量 */
        private const val PAGE_SIZE: Int = 100
    }

    /**
     * Replaces the whole content, so resultsList holds exactly this one result afterwards and
     * dataList holds only the items built from it.
     */
    fun setHomeworkResult(result: HomeworkResult) {
        // Set before notifyDataSetChanged so holders created during the next layout get the new
        // id; holders already created keep the id they were built with.
        classroomId = result.classroomId
        dataList.clear()
        resultsList.clear()
        resultsList.add(result)
        val buildResultItems = HomeworkResultHelper.buildResultItems(result, isTeacher)
        dataList.addAll(buildResultItems)
        notifyDataSetChanged()
    }

    /**
     * Each code must be one that onCreateViewHolder handles here or that the parent adapter
     * handles; 1000 is the fallback for any unmatched item.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = dataList[position]) {
            is HomeworkResult -> 1001
            // a comment with audio gets its own view type
            is HomeworkCommentDataWrapper -> if (item.commentData.comment.audio != null) 1003 else 1002
            is HomeworkSubTitle -> {
                // Attachment and link subtitles share code 1008, and any other subtitle type falls
                // back to 1000.
                when (item.type) {
                    "TYPE_ATTACHMENT",
                    "TYPE_LINK" -> 1008
                    else -> 1000
                }
            }
            is String -> {
                // Only the exact string "EMPTY" maps to the empty-result row 1017; any other
                // string becomes 1000.
                when(item){
                    "EMPTY" ->{
                        1017
                    }
                    else ->{
                        1000
                    }
                }
            }
            is HomeworkAttachmentBean -> 1009

            is HomeworkLink -> 1010
            is HomeworkAction -> 1015
            is HomeworkOralItemWrapper -> 1012
            is HomeworkAppraisalViews -> 1013
            is HomeworkAppraisalView -> 1014
            is HomeworkDividerBean -> 1016
            is HomeworkSetting -> 1109
            is HomeworkSettingDownShellBean -> 1110
            else -> 1000
        }
    }

   /**
    * Hands the parent the fixed PAGE_SIZE of 100 instead of its own value.
    */
   override val pageSize: Int get() {
        return PAGE_SIZE
    }

    /**
     * Seven codes are created here, and the four static ones (1016, 1017, 1109, 1110) all use
     * EmptyViewHolder, differing only in the inflated layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1014 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_homework_evaluation_detail_content, parent, false)
                HomeworkAppraisalViewHolder(view)
            }
            1013 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_homework_evaluation_detail_title, parent, false)
                // classroomId is read now, at creation, so a reused holder keeps the id from when
                // it was built.
                HomeworkEvaluationViewHolder(view, classroomId)
            }
            1015 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_homework_action, parent, false)
                // itemListener and actionHandler are members inherited from the parent adapter.
                HomeworkResultViewHolder(view, itemListener, isTeacher, isEditable, true, actionHandler)
            }
            1016 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_homework_blank, parent, false)
                EmptyViewHolder(view)
            }
            1017 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_result_detail_empty, parent, false)

                EmptyViewHolder(view)
            }
            1110 ->{
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_homework_setting_down_shell, parent,false)

                EmptyViewHolder(view)
            }
            1109 ->{
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_homework_setting_top_shell, parent,false)

                EmptyViewHolder(view)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }

    }

    /**
     * Recomputes the view type from dataList so each cast below matches the item that chose the
     * holder, and the static rows still go through the parent's bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1015 -> {
                val viewHolder = holder as HomeworkResultViewHolder
                // The cast holds because getItemViewType returns 1015 only for a HomeworkAction.
                val value = dataList[position] as HomeworkAction
                viewHolder.bind(value)
            }
            1013 -> {
                val viewHolder = holder as HomeworkEvaluationViewHolder
                val value = dataList[position] as HomeworkAppraisalViews
                viewHolder.bind(value)
            }
            1014 -> {
                val viewHolder = holder as HomeworkAppraisalViewHolder
                val value = dataList[position] as HomeworkAppraisalView
                viewHolder.bind(value)
            }
            else -> super.onBindViewHolder(holder, position)
        }
    }


}
