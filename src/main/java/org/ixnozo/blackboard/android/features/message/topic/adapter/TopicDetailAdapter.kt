/*
 * Shows a topic message's appraisal items by reusing HomeworkDetailAdapter's dataList and holders,
 * adding its own holders for appraisal titles and contents. updateMessage rebuilds dataList from
 * the message through AppraisalItemsBuilder and stores the classroom id. getItemViewType maps each
 * item's class to a type constant. onCreateViewHolder and onBindViewHolder branch on that
 * constant, and creation of every other type is passed to the superclass.
 */
package org.ixnozo.blackboard.android.features.message.topic.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.topic.TopicMessage
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.adapter.HomeworkDetailAdapter
import org.ixnozo.blackboard.android.features.message.topic.appraisal.AppraisalViewHolder
import org.ixnozo.blackboard.android.features.message.topic.appraisal.HomeworkAppraisalViewHolder
import org.ixnozo.blackboard.android.features.message.topic.comment.AppraisalItemsBuilder
import org.ixnozo.blackboard.android.features.message.topic.item2.AppraisalViewItem
import org.ixnozo.blackboard.android.features.message.topic.item2.AppraisalViewsItem
import org.ixnozo.blackboard.android.features.message.topic.item2.AppraisalSettingDownShell
import org.ixnozo.blackboard.android.features.message.topic.item2.AppraisalSettingTopShell
import org.ixnozo.blackboard.android.features.message.topic.item2.DividerItem

class TopicDetailAdapter(private val activity2: Activity) :
    HomeworkDetailAdapter(false, false, activity2, "", 0, null, null) {

    /**
     * Read only when a title holder is created, so a title holder created before updateMessage
     * keeps the empty string.
     */
    private var classroomId2 = ""

    /**
     * Replaces every item and redraws the whole list. A null classroomId is stored as an empty
     * string.
     */
    fun updateMessage(result: TopicMessage) {
        dataList.clear()
        dataList.addAll(AppraisalItemsBuilder.buildItems(result))
        classroomId2 = result.classroomId ?: ""
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Items are checked by class in this order, and any item matching none of the listed
        // classes is TYPE_NORMAL.
        return when (dataList[position]) {
            is AppraisalViewsItem -> TYPE_APPRAISAL_TITLE
            is AppraisalViewItem -> TYPE_APPRAISAL_CONTENT
            is DividerItem -> TYPE_APPRAISAL_DIVIDER
            is AppraisalSettingTopShell -> TYPE_APPRAISAL_SETTING_TOP_TITLE
            is AppraisalSettingDownShell -> TYPE_APPRAISAL_SETTING_DOWN_TITLE
            else -> TYPE_NORMAL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_APPRAISAL_TITLE -> {
                HomeworkAppraisalViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_homework_evaluation_detail_title, parent, false),
                    classroomId2
                )
            }
            TYPE_APPRAISAL_CONTENT -> {
                AppraisalViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_homework_evaluation_detail_content, parent, false)
                )
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Only title and content rows are bound here; divider, setting and normal rows get no call
     * from this method. The casts rely on the holder having been created for the type that
     * getItemViewType returns for the same position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_APPRAISAL_TITLE -> {
                (holder as HomeworkAppraisalViewHolder).bindAppraisalViews(dataList[position] as AppraisalViewsItem)
            }
            TYPE_APPRAISAL_CONTENT -> {
                (holder as AppraisalViewHolder).bindAppraisalView(dataList[position] as AppraisalViewItem)
            }
        }
    }

    /**
     * These ids must stay distinct, since getItemViewType, onCreateViewHolder and onBindViewHolder
     * all branch on them.
     */
    companion object {
        const val TYPE_NORMAL = 1000
        const val TYPE_APPRAISAL_TITLE = 1013
        const val TYPE_APPRAISAL_CONTENT = 1014
        const val TYPE_APPRAISAL_DIVIDER = 1016
        const val TYPE_APPRAISAL_SETTING_TOP_TITLE = 1109
        const val TYPE_APPRAISAL_SETTING_DOWN_TITLE = 1110
    }

}
