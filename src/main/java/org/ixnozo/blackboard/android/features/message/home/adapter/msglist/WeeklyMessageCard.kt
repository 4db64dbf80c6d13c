/*
 * Binds weekly digest message cards of view type 402. convert shows the version, image, read
 * count, time and article list from the message's weekly data. The first article fills the card
 * title and is opened by WeeklyFirstArticleClickListener on an item tap, and the remaining
 * articles become MsgCardWeeklyArticleView rows. trackMessageClick does nothing here, so the base
 * click handling runs only through reportMessageClick from that listener. The more button opens
 * the history url, and a long press goes to handleLongClick.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.Weekly
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.ui.widget.message.MsgCardWeeklyArticleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 每周资讯
 **/

@ItemProviderTag(viewType = 402, layout = R.layout.item_msg_card_weekly)
open class WeeklyMessageCard : MessageCardAdapter() {
    override fun convert(helper: BaseViewHolder?, data: Message?, position: Int) {
        if (data == null) {
            return
        }

        // A message without weekly data returns before any view is touched.
        val weekly: Weekly = data.weekly ?: return

        helper?.getView<TextView>(R.id.tv_version)?.apply {
            text = this@WeeklyMessageCard.mContext.getString(R.string.msg_weekly_version, weekly.version)
        }

        helper?.getView<ImageView>(R.id.image)?.apply {
            ImageLoaderUtils.loadPartyLogo(this@WeeklyMessageCard.mContext, weekly.image, this)
        }

        // The count is hidden first so a recycled holder does not keep another message's count. It
        // shows again only when receipted is above zero.
        helper?.setVisible(R.id.tv_read_count, false)
        val receipt = data.receipt
        if(receipt != null){
            if(receipt.receipted > 0){
                helper?.setVisible(R.id.tv_read_count,true)
                helper?.getView<TextView>(R.id.tv_read_count)?.apply {
                    // The count is converted to a float for formatting, and the number typeface is
                    // applied to the same view just after.
                    text = StringHelper.formatNumber(receipt.receipted.toFloat())
                }

                helper?.getView<TextView>(R.id.tv_read_count)?.apply {
                    typeface = AndroidUtilities.getNumberTypeFace()
                }
            }
        }

        helper?.getView<TextView>(R.id.time_bar)?.apply {
            text = DateUtils.formatRelativeShort(data.createTime, false)
        }

        // The container is cleared before rows are added, so article rows from a message bound
        // earlier do not pile up in a recycled view.
        helper?.getView<LinearLayout>(R.id.layout_article)?.removeAllViews()

        if (weekly.articles.isNullOrEmpty().not()) {
            helper?.getView<TextView>(R.id.tv_article_title)?.apply {
                text = weekly.articles!![0].title
            }
            helper?.getView<View>(R.id.layout_item)?.apply {
                this.setOnClickListener(WeeklyFirstArticleClickListener(weekly, this@WeeklyMessageCard, helper, data))
            }
            if (weekly.articles.size > 1) {
                helper?.getView<LinearLayout>(R.id.layout_article)?.apply {
                    removeAllViews()
                }

                // For example, with three articles, article 0 becomes the title and the item-tap
                // target, and indices 1 and 2 become two rows. With a single article, no rows are
                // added.
                for (index in 1 until weekly.articles.size) {
                    val view = MsgCardWeeklyArticleView(mContext)
                    view.setTitle(weekly.articles[index].title, weekly.articles[index].url, AccessibilityHelper.getWeeklyDetails(index))
                    helper?.getView<LinearLayout>(R.id.layout_article)?.apply {
                        this.addView(view)
                    }
                }
            }
        }

        helper?.getView<TextView>(R.id.tv_more)?.apply {
            this.setOnClickListener {
                EventDispatcher.onViewClick(it)
                // The weekly data is read again at tap time from the captured message. A null
                // history opens nothing.
                val weekly = data.weekly
                val history = weekly.history
                if (history != null) {
                    ContentUtils.openUrl(this@WeeklyMessageCard.mContext, history)
                }
            }
        }

        helper?.getView<View>(R.id.layout_item)?.apply {
            this.setOnLongClickListener {
                handleLongClick(data)
            }
        }
    }

    /**
     * On a tap it records the view click and runs the base click handling through
     * reportMessageClick. It then opens the first article's url when that article and its url are
     * both non-null.
     */
    class WeeklyFirstArticleClickListener(private val weekly: Weekly, private val card: WeeklyMessageCard, private val holder: BaseViewHolder?, private val data: Message) : View.OnClickListener {
        override fun onClick(v: View) {
            EventDispatcher.onViewClick(v)
            card.reportMessageClick(data)
            weekly.articles?.get(0)?.apply {
                url?.let {
                    ContentUtils.openUrl(card.mContext, it)
                }
            }
        }
    }

    override fun trackMessageClick(message: Message) {
        // 周报卡片不做整体点击处理
    }

    /** The base click report (mark read and click statistic) that trackMessageClick skips here. */
    fun reportMessageClick(message: Message) {
        super.trackMessageClick(message)
    }
}
