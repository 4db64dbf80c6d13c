/*
 * Binds oral-calculation messages into list rows and shows a role-specific empty view when there
 * are no rows. convert picks a binder by message category. Plain items go to bindOralItem and
 * period items go to bindPeriodItem. Each binder fills the shared row views, then passes the
 * counter and button views to bindSubmitState or bindPublishCount. Several branches compare
 * System.currentTimeMillis() with the message's endTime at bind time, so a row reflects the clock
 * when it was last bound. The only state kept is the optional listener plus the adapter's data
 * list, which findMessageById and replaceMessage scan by id.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.app.Activity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.extensions.setThrottledClick
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralCalculationDetailActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.PeriodOralCalculationDetailActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.TakePhotoActivity
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity
import org.ixnozo.blackboard.android.utils.DateUtils
import java.util.Date

class OralHomepageAdapter : EmptyStateAdapter<Message>(R.layout.oral_homepage_item_layout) {
    /**
     * Every use goes through ?., so with no listener the teacher empty-view tap is only reported
     * to EventDispatcher.
     */
    private var listener: OnSendOralListener? = null

    fun setListener(listener: OnSendOralListener?) {
        this.listener = listener

    }

    /**
     * Returns whatever setListener stored, or null if nothing was set; it initializes nothing.
     */
    fun initAdapter(): OnSendOralListener? {
        return listener
    }

    /**
     * Linear scan that returns the first row whose id matches, or null for no match or an empty
     * list; a null element makes the !! throw.
     */
    fun findMessageById(id: String): Message? {
        for (i in data.indices) {
            if (id == data[i]!!.id) {
                return data[i]
            }
        }
        return null
    }

    override fun showEmptyView() {
        // Without a context no empty view is installed at all.
        val context = recyclerView.context ?: return
        val myself = Myself.get()
        // Teachers get a layout whose send button calls the listener, while everyone else gets an
        // image that opens a web page.
        if (myself.isTeacher) {
            val emptyView =
                LayoutInflater.from(recyclerView.context)
                    .inflate(R.layout.oral_teacher_content_empty_layout, null)
            this.setEmptyView(emptyView)
            val emptyImage = emptyView.findViewById<View>(R.id.tv_sendOral)
            emptyImage.setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener?.onSendOral()
            }
        } else {
            val emptyView = LayoutInflater.from(recyclerView.context)
                .inflate(R.layout.oral_content_empty_layout, null)
            this.setEmptyView(emptyView)
            val emptyImage = emptyView.findViewById<ImageView>(R.id.iv_empty_image)
            // The drawable comes from the skin provider, so it follows the active skin.
            emptyImage.setImageDrawable(
                SkinResources.getProvider().getDrawable2(R.drawable.img_375px_parentsguide)
            )
            emptyImage.setOnClickListener {
                EventDispatcher.onViewClick(it)
                // The context must be an Activity here, otherwise the cast throws
                // ClassCastException.
                BridgeWebActivity.open(recyclerView.context as Activity, "")
            }
        }
    }

    /**
     * A null holder or item binds nothing, and any other category leaves a recycled row showing
     * its previous binding.
     */
    override fun convert(helper: BaseViewHolder?, item: Message?) {
        if (helper != null && item != null) {
            if (item.category === Message.Category.ORAL_CALCULATION_MESSAGE) {
                bindOralItem(helper, item)
            } else if (item.category === Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE) {
                bindPeriodItem(helper, item)
            }
        }
    }

    // ORAL_CALCULATION_PERIOD_MESSAGE 类型的消息绑定
    private fun bindPeriodItem(helper: BaseViewHolder, message: Message) {
        val title = helper.getView<TextView>(R.id.tv_title)
        val startTime = message.oralCalculation.deliveryTime
        // Period rows use the practice range from deliveryTime to endTime as their title instead
        // of a title string.
        title.text = DateUtils.formatPracticeRange(startTime,message.oralCalculation.endTime)

        val markImage = helper.getView<ImageView>(R.id.iv_tag)
        // The tag is shown only when the message has at least one image.
        if (message.messageImages != null && message.messageImages!!.size > 0) {
            markImage.visibility = View.VISIBLE
        } else {
            markImage.visibility = View.GONE
        }
        val state: TextView = helper.getView(R.id.tv_state)
        val desc: TextView = helper.getView(R.id.tv_desc)
        desc.text = message.oralCalculation.content
        val deadline = helper.getView<TextView>(R.id.tv_deadline)
        val commit = helper.getView<TextView>(R.id.tv_commit)
        // The commit view is passed as share and state as count, so commit is hidden and state
        // carries the published count.
        bindPublishCount(commit, state, message)
        val period = helper.getView<TextView>(R.id.tv_period)
        // Recycled rows may come from either binder, so each binder sets this visibility
        // explicitly; bindOralItem hides it.
        period.visibility = View.VISIBLE
        val classroom =
            ClassroomFacade.getInstance().getClassroom(message.oralCalculation.classroomId, false)
        val classDay = DateUtils.formatDeadlineCutoffDate(message.oralCalculation.endTime)
        val builder = StringBuilder()
        // If no classroom is found, tv_class keeps whatever text the recycled row last had.
        if (classroom != null) {
            val tv_class = helper.getView<TextView>(R.id.tv_class)
            tv_class.text = classroom.name
        }
        // The builder is still empty here, so the text is " | " followed by classDay.
        deadline.text = builder.append(" | ").append(classDay).toString()
        val as_of_state = helper.getView<View>(R.id.iv_asof_state)
        val currentTime = System.currentTimeMillis()
        // Strictly after endTime the expired suffix and the as-of background are applied; at
        // exactly endTime or earlier the other background is used.
        if (currentTime > message.oralCalculation.endTime) {
            deadline.append(mContext.getString(R.string.oral_homepage_asof_haveas_title))
            as_of_state.setBackgroundResource(R.drawable.oral_home_item_as_of_bg)
        } else {
            as_of_state.setBackgroundResource(R.drawable.oral_home_item_tag2_bg)
        }

        AccessibilityHelper.setDescriptionFromRes(
            helper.itemView, R.string.arithmetic_card_20110_21
        )
        helper.itemView.setThrottledClick {
            PeriodOralCalculationDetailActivity.launch(mContext, message)
        }
    }

    // ORAL_CALCULATION_MESSAGE 类型的消息绑定
    private fun bindOralItem(helper: BaseViewHolder, message: Message) {
        val title = helper.getView<TextView>(R.id.tv_title)
        val oralMessage = message.oralCalculation
        // An empty or null title falls back to a string formatted from createTime.
        if (TextUtils.isEmpty(oralMessage.title)) {
            title.text = mContext.getString(
                R.string.oral_calculation_title, DateUtils.formatDate(
                    Date(message!!.createTime), ""
                )
            )
        } else {
            title.text = message.oralCalculation.title
        }

        val markImage = helper.getView<ImageView>(R.id.iv_tag)
        if (message!!.messageImages != null && message!!.messageImages!!.size > 0) {
            markImage.visibility = View.VISIBLE
        } else {
            markImage.visibility = View.GONE
        }
        val state: TextView = helper.getView(R.id.tv_state)
        val desc: TextView = helper.getView(R.id.tv_desc)
        desc.text = message.oralCalculation.content
        val deadline = helper.getView<TextView>(R.id.tv_deadline)
        val commit = helper.getView<TextView>(R.id.tv_commit)

        // The argument order matches bindSubmitState(message, share, count), so commit acts as the
        // action button and state as the counter.
        bindSubmitState(message, commit, state)
        val period = helper.getView<TextView>(R.id.tv_period)
        period.visibility = View.GONE
        val classroom =
            ClassroomFacade.getInstance().getClassroom(message.oralCalculation.classroomId, false)
        val classDay = DateUtils.formatDeadlineCutoffDate(message.oralCalculation.endTime)
        val builder = StringBuilder()
        if (classroom != null) {
            val tv_class = helper.getView<TextView>(R.id.tv_class)
            tv_class.text = classroom.name
        }
        // This yields the same " | " plus cutoff-date text as in the period binder.
        deadline.text = builder.append(" | ").append(classDay).toString()
        val as_of_state = helper.getView<View>(R.id.iv_asof_state)
        val currentTime = System.currentTimeMillis()
        if (currentTime > message.oralCalculation.endTime) {
            deadline.append(mContext.getString(R.string.oral_homepage_asof_haveas_title))
            as_of_state.setBackgroundResource(R.drawable.oral_home_item_as_of_bg)
        } else {
            as_of_state.setBackgroundResource(R.drawable.oral_home_item_tag2_bg)
        }
        AccessibilityHelper.setDescriptionFromRes(
            helper.itemView, R.string.arithmetic_card_20110_21
        )
        helper.itemView.setThrottledClick {
            OralCalculationDetailActivity.start(mContext, message)
        }
    }

    /**
     * Hides the share view and fills count from publishCnt and totalCnt. Before endTime it colours
     * a leading run as long as publishCnt's digits; for example, 12 colours two characters. At or
     * after endTime the text is replaced by the over string.
     */
    private fun bindPublishCount(
        share: TextView,
        count: TextView,
        message: Message
    ) {
        share.visibility = View.GONE
        count.text = String.format("", message.oralCalculation!!.publishCnt, message.oralCalculation.totalCnt)
        val currentTime = System.currentTimeMillis()
        if (currentTime < message.oralCalculation.endTime) {
            val oralBuilder = SpannableStringBuilder(count.text)
            val foregroundColorSpan = ForegroundColorSpan(
                SkinResources.getProvider().getColor2(R.color.func_op_completed_color)
            )
            oralBuilder.setSpan(
                foregroundColorSpan,
                0,
                minOf(message.oralCalculation!!.publishCnt.toString().length, oralBuilder.length),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            count.setText(oralBuilder)
        } else {
            count.text = mContext.getString(R.string.over)
        }
    }


    /**
     * Observers see only a feedback counter. Everyone else gets an action button whose style,
     * label and click depend on submitCount and on whether endTime has passed.
     */
    private fun bindSubmitState(
        message: Message,
        share: TextView,
        count: TextView
    ) {
        if (message.isObserver) {
            share.visibility = View.GONE
            if (message.receipt != null) {
                val receipt = message.receipt
                count.text = String.format("", receipt!!.feedbacked, receipt!!.total)
                val currentTime = System.currentTimeMillis()
                // Colour is applied only before endTime, and the !! throws if oralCalculation is
                // null.
                if (currentTime < message.oralCalculation?.endTime!!) {

                    val oralBuilder = SpannableStringBuilder(count.text)
                    val foregroundColorSpan = ForegroundColorSpan(
                        SkinResources.getProvider().getColor2(R.color.func_op_completed_color)
                    )
                    oralBuilder.setSpan(
                        foregroundColorSpan,
                        0,
                        receipt.feedbacked.toString().length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    count.setText(oralBuilder)
                }
            } else {
                // With no receipt the counter is cleared.
                count.text = ""
            }
        } else {
            share.visibility = View.VISIBLE
            // At 50 or more submissions the button takes the disabled look, while 49 still gets
            // the active branch.
            if (message!!.oralCalculation.submitCount >= 50) {
                share.setBackgroundResource(R.drawable.bg_oral_button_nocommit_share)
                share.setTextColor(
                    SkinResources.getProvider()
                        .getColor2(R.color.com_button_disable_text_color)
                )
                share.text = mContext.getString(R.string.oral_calculate_continue_no_submit)
                val string = mContext.getString(R.string.oral_homepage_item_desc)
                count.text = String.format(string, message.oralCalculation.submitCount)
                // The click is removed explicitly because a recycled row may still carry one from
                // an earlier binding.
                share.setOnClickListener(null)
            } else {
                share.setBackgroundResource(R.drawable.bg_oral_button_share)
                share.setTextColor(
                    SkinResources.getProvider().getColor2(R.color.oral_title_color)
                )
                // A positive count offers continued submission, while zero offers the first
                // submission.
                if (message!!.oralCalculation.submitCount > 0) {
                    share.setContentDescription(
                         mContext.getString(R.string.continue_submit_20110_5))
                    share.text = mContext.getString(R.string.oral_calculate_continue_submit)
                    val string = mContext.getString(R.string.oral_homepage_item_desc)
                    count.text = String.format(string, message.oralCalculation.submitCount)
                    val currentTime = System.currentTimeMillis()
                    if (currentTime < message.oralCalculation?.endTime!!) {
                        val oralBuilder = SpannableStringBuilder(count.text)
                        val foregroundColorSpan = ForegroundColorSpan(
                            SkinResources.getProvider()
                                .getColor2(R.color.func_op_completed_color)
                        )
                        // The colour runs from index 3 to one before the end; for example, a
                        // length of 10 colours indices 3 to 8. setSpan throws if the text is
                        // shorter than 4 characters.
                        oralBuilder.setSpan(
                            foregroundColorSpan,
                            3,
                            count!!.text.length - 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        count.setText(oralBuilder)
                    }
                } else {
                    share.setContentDescription(
                        mContext.getString(R.string.submit_20110_4))
                    val currentTime = System.currentTimeMillis()
                    // At zero submissions after endTime only the label changes, so count keeps its
                    // previous text.
                    if (currentTime > message.oralCalculation?.endTime!!) {
                        share.text = mContext.getString(R.string.oral_calculate_continue_retroactively_submit)
                    } else {
                        share.text = mContext.getString(R.string.oral_material_submit)
                        count.setText(R.string.oral_home_page_commit_state)
                    }
                }
                // Both non-capped cases open TakePhotoActivity for this calculation's id.
                share.setOnClickListener { v: View ->
                    EventDispatcher.onViewClick(v)
                    TakePhotoActivity.start(mContext, message!!.oralCalculation.id)
                }
            }
        }
    }

    /**
     * Unlike findMessageById, this replaces every row with a matching id, not just the first. It
     * only writes into data and calls no notify method itself.
     */
    fun replaceMessage(oldMessageId: String?, message: Message) {
        for (i in data.indices) {
            val UId = data[i]!!.id
            if (oldMessageId == UId) {
                data[i] = message
            }
        }
    }

    /**
     * Implemented by the caller to handle the teacher empty view's send button.
     */
    interface OnSendOralListener {
        fun onSendOral()
    }

}
