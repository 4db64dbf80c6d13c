/*
 * Shows one punch result in detail as a list of mixed rows: the result itself, text or audio
 * replies, appraisal rows, an action bar, and decorative shells and dividers. bindResult swaps in
 * the single result and rebuilds every row through PunchResultListHelper. getItemViewType maps
 * each row object's class to a numeric type. onCreateViewHolder turns that type into a layout and
 * holder, and onBindViewHolder casts back to the same pair. actionHandler and classroomId are read
 * only when holders are created, so they should be set before the list lays out rows that need
 * them.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.punch.PunchResult
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchResultListHelper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchResultWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchAppraisalData
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchAppraisalListData
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchDividerData
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchDownShellSetting
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchTopShellSetting
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.AudioViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.CommentReplyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchAppraisalViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchAppraisalViewsHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchCardViewHolder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchCardViewHolder2
import org.ixnozo.blackboard.android.ui.widget.action.ItemActionListener

/**
 * allowComment is passed to the two result holders and to the row builder, and the image callback
 * is handed to every text reply row when it is bound.
 */
class PunchCardAdapter4(
    private val allowComment: Boolean,
    punchCommentImageClickBack: (data: CommentDataWrapper) -> Unit
) : PunchCardAdapter() {

    /**
     * Read only when an action-bar (1011) holder is built, so holders built before
     * setActionHandler keep the value they got then, which is null by default.
     */
    private var actionHandler: ItemActionListener<PunchResult>? = null
    private val commentImageClickListener = punchCommentImageClickBack
    /**
     * Stays empty until bindResult runs, and is handed to appraisal title holders when they are
     * created.
     */
    private var classroomId = ""

    fun setActionHandler(handler: ItemActionListener<PunchResult>?) {
        this.actionHandler = handler
    }

    /**
     * Replaces all content, so afterwards punchResultList holds exactly this one result and items
     * holds only the rows built from it. A full notifyDataSetChanged is used because no old row
     * survives.
     */
    fun bindResult(result: PunchResult) {
        // Assigned before the refresh, so title holders created on the next layout receive this
        // result's classroom.
        classroomId = result.classroomId
        items.clear()
        punchResultList.clear()
        punchResultList.add(result)
        val list = PunchResultListHelper.buildDetailItems(result, allowComment)
        items.addAll(list)
        notifyDataSetChanged()
    }

    // View types: 1006 result content, 1007 text reply, 1008 audio reply, 1011 action bar,
    // 2001 appraisal title, 2002 appraisal content, 2003/2004 shell top/bottom, 2006 blank divider
    override fun getItemViewType(position: Int): Int {
        // Any class not matched here yields -1, which onCreateViewHolder turns into a plain empty
        // row.
        return when (items[position]) {
            is PunchResult -> {
                1006
            }
            is CommentDataWrapper -> {
                // A comment without audio is shown as a text reply, and one with audio as an audio
                // reply.
                if ((items[position] as CommentDataWrapper).commentData.comment.audio == null) {
                    1007
                } else {
                    1008
                }
            }
            is PunchResultWrapper -> {
                1011
            }
            is PunchAppraisalData -> {
                2002
            }
            is PunchAppraisalListData -> {
                2001
            }
            is PunchTopShellSetting -> {
                2003
            }
            is PunchDownShellSetting -> {
                2004
            }
            is PunchDividerData -> {
                2006
            }
            else -> -1
        }
    }

    /**
     * Each branch inflates with attachToRoot false because RecyclerView attaches the view itself.
     * The holder class chosen here is the one onBindViewHolder casts to for the same type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1006 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_punch_result_content, parent, false)
                PunchCardViewHolder2(view, itemListener, allowComment)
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
            2001 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_homework_evaluation_detail_title, parent, false)
                // The classroomId current at creation is fixed into this holder.
                PunchAppraisalViewsHolder(view, classroomId)
            }
            2002 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_homework_evaluation_detail_content, parent, false)
                PunchAppraisalViewHolder(view)
            }
            2003 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_homework_setting_top_shell, parent, false)
                EmptyViewHolder(view)
            }
            2004 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_homework_setting_down_shell, parent, false)
                EmptyViewHolder(view)
            }
            2006 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_message_detail_homework_blank, parent, false)
                EmptyViewHolder(view)
            }
            1011 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_punch_function, parent, false)
                // Receives the current actionHandler, and is never read-only here.
                PunchCardViewHolder(
                    view,
                    itemListener,
                    allowComment,
                    actionHandler,
                    readOnly = false
                )
            }
            else -> {
                // Types with no branch, including -1, get an empty layout.
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    /**
     * The type is recomputed from items, so each cast matches the holder created for that type.
     * Shells, dividers and unknown rows (2003, 2004, 2006, -1) are static layouts and are not
     * bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1011 -> {
                (holder as PunchCardViewHolder).bind((items[position] as PunchResultWrapper).punchResult)
            }
            2001 -> {
                (holder as PunchAppraisalViewsHolder).bindViews(items[position] as PunchAppraisalListData)
            }
            2002 -> {
                (holder as PunchAppraisalViewHolder).bindAppraisal(items[position] as PunchAppraisalData)
            }
            // Bound in detail mode, unlike the list adapter, which uses bind.
            1006 -> {
                (holder as PunchCardViewHolder2).bindData(items[position] as PunchResult, isDetail = true)
            }
            1007 -> {
                (holder as CommentReplyViewHolder).bind(
                    items[position] as CommentDataWrapper,
                    commentImageClickListener
                )
            }
            // Audio replies get no image-click callback, only text replies do.
            1008 -> {
                (holder as AudioViewHolder).bind(items[position] as CommentDataWrapper)
            }
        }
    }

    companion object

}
