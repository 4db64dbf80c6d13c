/*
 * Binds the list card for an oral-calculation period that is still open (view type 603). The base
 * adapter's convert runs first, then this class fills in the title, remaining count, progress bar,
 * participant avatars, deadline and one action button. Both the action button and the base click
 * path end in trackMessageClick, which opens the detail screen.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.MessageUiFieldHelper
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.PeriodOralCalculationDetailActivity
import org.ixnozo.blackboard.android.ui.widget.commom.ImageLoader
import org.ixnozo.blackboard.android.ui.widget.commom.MultiAvatarVIew
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils

/**
 * 阶段口算待提交
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 603, layout = R.layout.item_msg_card_oral_calculation_period)
class OralPeriodCard : MessageCardAdapter() {

    override fun setupTitle(data: Message, holder: BaseViewHolder?) {
        // A missing oralCalculation gives 0 for both the delivery time and the end time, so a
        // range is still formatted rather than skipped.
        val title: String = DateUtils.formatPracticeRange(data.oralCalculation?.deliveryTime ?: 0, data.oralCalculation?.endTime ?: 0)
        bindTitle(title, data.category, holder)
    }

    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {
        // The base binding runs even for a null item; only this card's own views are skipped then.
        super.convert(holder, item, position)
        if (item == null) {
            return
        }
        holder?.setGone(R.id.layout_statistic, false)
        holder?.getView<TextView>(R.id.tv_model)?.let {
            it.text = mContext.getString(R.string.msg_card_frequency, mContext.getString(R.string.every_day))
        }

        var progressBar = holder?.getView<ProgressBar>(R.id.progress_bar)
        progressBar?.let {
            it.setProgressDrawable(SkinResources.getInstance().getDrawable2(R.drawable.bg_msg_card_progress))
        }

        var tvRemainTime: TextView? = holder?.getView<TextView>(R.id.tv_remain_time)
        val period = item.receipt?.oralPeriodItem
        // falls back to zero remaining when there is no period data or the avatars could not be bound
        period?.let {
            // The remaining count is total minus published; for example, 10 total and 7 published
            // shows 3.
            tvRemainTime?.text = mContext.getString(R.string.msg_remain_time, (it.totalCnt - it.publishedCnt))
            // Percent published uses integer division and is capped at 98, so the bar never shows
            // as full here. For example, 7 of 10 gives 70, 1 of 3 gives 33, 10 of 10 gives 98, and
            // a zero total gives 0 instead of dividing by zero.
            progressBar?.progress = if (it.totalCnt == 0) 0 else Math.min(it.publishedCnt * 100 / it.totalCnt, 98)
            holder?.setGone(R.id.participator, true)
            val multiAvatarLayout = holder?.getView<MultiAvatarVIew>(R.id.participator)
            // Each entry of commitUserIds is passed to the loader. Only String entries are
            // resolved to an avatar through this message; other entries leave the image view as it
            // was.
            multiAvatarLayout?.setImages(it.commitUserIds)?.bindImages(object : ImageLoader {
                override fun <T> load(imageView: ImageView, o: T) {
                    if (o is String) {
                        val id = MessageUiFieldHelper.getJoinUserAvatar(o, item) ?: ""
                        ImageLoaderUtils.loadAvatar(mContext, id, imageView)
                    }
                }
            })
        } ?: run {
            tvRemainTime?.text = mContext.getString(R.string.msg_remain_time, 0)
            holder?.setGone(R.id.participator, false)
        }

        holder?.getView<TextView>(R.id.tv_deadline)?.let {
            it.text = DateUtils.formatDeadlineCutoff(item.messageExpireTime)
        }
        val tvAction: TextView? = holder?.getView<TextView>(R.id.tv_action)
        holder?.setGone(R.id.layout_action, true)
        val tvActionStatus: TextView? = holder?.getView<TextView>(R.id.tv_action_status)
        // INVISIBLE rather than gone keeps the status view's space in the action row.
        tvActionStatus?.visibility = View.INVISIBLE
        tvAction?.let {
            it.setText(R.string.msg_view_detail)
            it.setOnClickListener { view ->
                EventDispatcher.trackViewClick(view)
                trackMessageClick(item)
            }
        }
    }

    /**
     * 跳转详情
     */
    override fun trackMessageClick(message: Message) {
        // The base click handling runs first. The detail screen opens only when isPendingSchedule
        // is false, and mContext must be an Activity for the cast.
        super.trackMessageClick(message)
        if (!isPendingSchedule(message)) {
            PeriodOralCalculationDetailActivity.launch(mContext as Activity, message)
        }
    }
}
