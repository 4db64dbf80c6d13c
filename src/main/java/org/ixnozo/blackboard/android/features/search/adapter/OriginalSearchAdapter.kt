/*
 * Item provider for view type 102 that binds general messages in search results and routes taps to
 * category-specific handlers. bindCard sets a title, falling back to a category-and-date title and
 * using a practice range for period oral calculation. It also sets a subject label for homework
 * categories, a description, and the time bar. bindDescription attaches the click listeners that
 * call dispatchToHandler, which passes the message to the first handler listing its category.
 */
package org.ixnozo.blackboard.android.features.search.adapter

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.common.module.skin.SkinResources
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.MessageUiFieldHelper
import org.ixnozo.blackboard.android.features.message.common.widget.MsgCardTitle
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter
import org.ixnozo.blackboard.android.features.search.click.ActivityMessageHandler
import org.ixnozo.blackboard.android.features.search.click.HomeworkMessageHandler
import org.ixnozo.blackboard.android.features.search.click.LiveMessageHandler
import org.ixnozo.blackboard.android.features.search.click.NoticeMessageHandler
import org.ixnozo.blackboard.android.features.search.click.OptCardMessageHandler
import org.ixnozo.blackboard.android.features.search.click.OralCalculationMessageHandler
import org.ixnozo.blackboard.android.features.search.click.PeriodOralCalculationMessageHandler
import org.ixnozo.blackboard.android.features.search.click.PostVideoMessageHandler
import org.ixnozo.blackboard.android.features.search.click.PunchCardMessageHandler
import org.ixnozo.blackboard.android.features.search.click.QuestionnaireMessageHandler
import org.ixnozo.blackboard.android.features.search.click.SchoolNoticeMessageHandler
import org.ixnozo.blackboard.android.features.search.click.ScoreNoticeMessageHandler
import org.ixnozo.blackboard.android.features.search.click.ManagerMessageClickHandler
import org.ixnozo.blackboard.android.features.search.click.SurveyClickHandler
import org.ixnozo.blackboard.android.features.search.click.TopicClickHandler
import org.ixnozo.blackboard.android.ui.widget.message.MsgCardTimeBar
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import java.util.ArrayList
import java.util.Date

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 102, layout = R.layout.item_search_msg_original)
class OriginalSearchAdapter(context: Context) : BaseItemProvider<Message, BaseViewHolder>() {
    private val context: Context = context
    /**
     * Order matters: dispatchToHandler stops at the first match, so a category claimed by two
     * handlers goes to the one added earlier.
     */
    private val handlers: MutableList<SearchMessageFilter> = ArrayList()

    init {
        handlers.add(ActivityMessageHandler(context))
        handlers.add(HomeworkMessageHandler(context))
        handlers.add(LiveMessageHandler(context))
        handlers.add(NoticeMessageHandler(context))
        handlers.add(OptCardMessageHandler(context))
        handlers.add(OralCalculationMessageHandler(context))
        handlers.add(PunchCardMessageHandler(context))
        handlers.add(QuestionnaireMessageHandler(context))
        handlers.add(SchoolNoticeMessageHandler(context))
        handlers.add(ScoreNoticeMessageHandler(context))
        handlers.add(ManagerMessageClickHandler(context))
        handlers.add(SurveyClickHandler(context))
        handlers.add(TopicClickHandler(context))
        handlers.add(PeriodOralCalculationMessageHandler(context))
        handlers.add(PostVideoMessageHandler(context))
    }

    override fun convert(helper: BaseViewHolder?, data: Message?, position: Int) {
        bindCard(helper, data, position)
    }

    override fun onClick(helper: BaseViewHolder?, data: Message?, position: Int) {
        onCardClick(helper, data, position)
    }

    override fun onLongClick(helper: BaseViewHolder?, data: Message?, position: Int): Boolean {
        return false
    }

    fun dispatchToHandler(data: Message) {
        for (handler in handlers) {
            // If no handler lists the category, the tap does nothing beyond the logged view click.
            if (handler.getCategories().contains(data.category)) {
                handler.handleMessage(data)
                break
            }
        }
    }

    fun bindCard(helper: BaseViewHolder?, data: Message?, position: Int) {
        if (data != null) {
            var title = data.messageTitle
            // A null or empty title is replaced by a category title that includes the creation
            // date, formatted as month and day.
            if (!StringUtils.isNotEmpty(title)) {
                title = buildTitle(data.category, DateUtils.formatDate(Date(data.createTime), "M月d日"))
            }
            //口算限时练习title
            if (data.category == Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE) {
                // This replaces any title for this category. A missing oralCalculation passes 0
                // for both the start and the end of the range.
                title = DateUtils.formatPracticeRange(data.oralCalculation?.deliveryTime ?: 0,
                        data.oralCalculation?.endTime ?: 0)
            }
            bindTitle(title, data.category, helper)
            bindSubjectTitle(data, helper)
            bindDescription(data, helper)
            //传递时间bar数据
            helper?.getView<MsgCardTimeBar>(R.id.time_bar)?.apply {
                setContent(data)
            }
        }
    }

    private fun bindSubjectTitle(data: Message, helper: BaseViewHolder?) {
        // A test-paper homework with a test paper takes the test paper's subject; otherwise the
        // homework view's subject is used. A null subject becomes an empty string.
        var subject = if (data.homeworkView?.homeworkType == Homework.Type.TESTPAPER && data.homeworkView?.testPaper != null) data.homeworkView?.testPaper?.subject ?: "" else data.homeworkView?.subject
                ?: ""
        if (data.category == Message.Category.HOMEWORK_MESSAGE) {
            // For example, the subject "Math" becomes "Math" followed by the homework string, and
            // an empty subject becomes just the homework string.
            subject = if (StringUtils.isNotEmpty(subject)) {
                subject + mContext.getString(R.string.homework)
            } else {
                mContext.getString(R.string.homework)
            }
            bindSubject(subject, helper)
        }
        if (data.category == Message.Category.HOMEWORK_AISPEECH_MESSAGE) {
            subject = if (StringUtils.isNotEmpty(subject)) {
                subject + mContext.getString(R.string.spoken)
            } else {
                mContext.getString(R.string.spoken)
            }
            bindSubject(subject, helper)
            // This call must come after bindSubject, because the restyle would otherwise be undone
            // by the reset there.
            clearTitle(helper)
        }
    }

    private fun bindSubject(subject: String, helper: BaseViewHolder?) {
        helper?.getView<MsgCardTitle>(R.id.title)?.apply {
            setSubject(subject)
            // A row recycled from a spoken homework drops its spoken colour and chip; the spoken
            // branch styles it again after this.
            findViewById<TextView>(R.id.tv_subject).setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
            findViewById<TextView>(R.id.tv_subject).background = null
        }
    }

    private fun clearTitle(helper: BaseViewHolder?) {
        helper?.getView<MsgCardTitle>(R.id.title)?.apply {
            styleSubjectSpoken()
        }
    }

    private fun bindTitle(title: String, category: Message.Category, helper: BaseViewHolder?) {
        helper?.getView<MsgCardTitle>(R.id.title)?.apply {
            setTitle(category, title)
        }
    }

    private fun buildTitle(category: Message.Category, date: String): String {
        var title: String
        // Both homework categories share one title format, and every category not listed here
        // falls back to the notice title.
        when (category) {
            Message.Category.ACTIVITY -> {
                title = mContext.getString(R.string.activity_title, date)
            }
            Message.Category.TOPIC_MESSAGE -> {
                title = mContext.getString(R.string.topic_title, date)
            }
            Message.Category.HOMEWORK_MESSAGE, Message.Category.HOMEWORK_AISPEECH_MESSAGE -> {
                title = mContext.getString(R.string.homework_title, date)
            }
            Message.Category.ORAL_CALCULATION_MESSAGE -> {
                title = mContext.getString(R.string.oral_calculation_title, date)
            }
            else -> {
                title = mContext.getString(R.string.notice_title, date)
            }
        }
        return title
    }

    fun bindDescription(message: Message, helper: BaseViewHolder?) {
        val description_tv =  helper?.getView<TextView>(R.id.tv_description)
        description_tv?.apply {
            val text = MessageUiFieldHelper.formatContent(message)
            setText(text)
            // The description is hidden when the formatted content is empty.
            visibility = if (StringUtils.isEmpty(text)) View.GONE else View.VISIBLE
            // The description and the whole row both dispatch the same message. Both listeners are
            // set again on every bind, so a recycled row dispatches its current message.
            setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                dispatchToHandler(message)
            }
            helper?.getView<RelativeLayout>(R.id.layout_item)?.apply {
                setOnClickListener { v ->
                    EventDispatcher.onViewClick(v);
                    dispatchToHandler(message);
                }
            }
            // Applied after setText, this re-renders the same text as rich text in the same view.
            ContentUtils.setRichText(text, description_tv)
        }

    }

    /**
     * Because this body is empty, the provider's onClick does nothing; taps reach the handlers
     * only through the listeners set in bindDescription.
     */
    open fun onCardClick(helper: BaseViewHolder?, data: Message?, position: Int) {

    }

}
