/*
 * Binds one message row in the notice list. It shows a title, which is the stored title or, when
 * that is empty, one built from the category and its data. It then picks between a type icon and a
 * subject label. Homework categories hide the icon and show a subject label, and spoken homework
 * gives that label its own color and background. Every other category shows the mapped icon and
 * hides the label. Because the view is recycled, each bind resets the icon visibility and the
 * label styling, using layout defaults captured when the holder is built.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.commons.StringUtils
import com.ixravel.logic.model.Message
import java.util.Date
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.CategoryIconMapper
import org.ixnozo.blackboard.android.utils.DateUtils

class NoticeMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Captured once from the inflated layout before any bind changes the view, so showSubject can
     * restore the color after showSpokenSubject has replaced it on a recycled holder.
     */
    private val defaultSubjectColors = itemView.findViewById<TextView>(R.id.tv_subject).textColors
    /**
     * The background is captured at the same moment for the same reason.
     */
    private val defaultSubjectBackground = itemView.findViewById<TextView>(R.id.tv_subject).background

    fun bind(message: Message) {
        val originalTitle = message.messageTitle
        // A null or empty stored title falls back to buildTitle, which derives the title from the
        // category.
        val messageTitle = if (!StringUtils.isNotEmpty(originalTitle)) {
            buildTitle(message)
        } else {
            originalTitle
        }
        val title = itemView.findViewById<TextView>(R.id.tv_title)
        title.text = messageTitle

        val category = message.category

        // 更新消息类型图标
        updateTypeIcon(category)

        // 作业消息显示科目名称
        if (isHomeworkMessage(category)) {
            val homework = message.homeworkView
            val subject = homework?.subject
            // A null or empty subject gives an empty string, which hides the label. Otherwise a
            // subject such as "Math" becomes "Math" followed by the homework string.
            val subjectText = if (StringUtils.isNotEmpty(subject)) {
                subject + itemView.context.getString(R.string.homework)
            } else {
                ""
            }
            showSubject(subjectText)
        }
        // 口语作业消息显示科目名称
        if (isHomeworkAispeechMessage(category)) {
            val homework = message.homeworkView
            val subject = homework?.subject
            // Same rule as for homework, but the spoken string is appended and the spoken styling
            // is used.
            val subjectText = if (StringUtils.isNotEmpty(subject)) {
                subject + itemView.context.getString(R.string.spoken)
            } else {
                ""
            }
            showSpokenSubject(subjectText)
        }
        // A category can match at most one of the two checks, so exactly one show call runs per
        // bind. This branch clears text and styling left by a previous row.
        if (!isHomeworkMessage(category) && !isHomeworkAispeechMessage(category)) {
            showSubject("")
        }
    }

    /**
     * 更新消息类型图标
     */
    private fun updateTypeIcon(category: Message.Category) {
        // Homework and spoken homework hide the type icon; every other category sets a mapped icon
        // and makes the icon visible again.
        if (isHomeworkMessage(category) || isHomeworkAispeechMessage(category)) {
            // 作业/口语作业消息：隐藏普通消息类型图标
            val iconView = itemView.findViewById<ImageView>(R.id.iv_type)
            iconView.visibility = View.GONE
        } else {
            // 普通消息：显示对应图标
            val iconRes = CategoryIconMapper.getCategoryIcon(category)
            val iconView = itemView.findViewById<ImageView>(R.id.iv_type)
            iconView.setImageDrawable(
                SkinResources.getInstance().getDrawable2(iconRes)
            )
            iconView.visibility = View.VISIBLE
        }
    }

    /**
     * 显示科目名称
     */
    private fun showSubject(subject: String) {
        val subjectView = itemView.findViewById<TextView>(R.id.tv_subject)
        subjectView.text = subject
        subjectView.setTextColor(defaultSubjectColors)
        subjectView.background = defaultSubjectBackground
        // GONE rather than INVISIBLE, so an empty subject takes no space in the row.
        subjectView.visibility = if (subject.isNotEmpty()) View.VISIBLE else View.GONE
    }

    private fun showSpokenSubject(subject: String) {
        val subjectView = itemView.findViewById<TextView>(R.id.tv_subject)
        subjectView.text = subject
        // Color and background are set here; showSubject restores the layout defaults.
        subjectView.setTextColor(itemView.resources.getColor(R.color.spoken_text_color))
        subjectView.setBackgroundResource(R.drawable.bg_spoken_card_subject)
        // Visibility follows the same rule as showSubject: empty text hides the label.
        subjectView.visibility = if (subject.isNotEmpty()) View.VISIBLE else View.GONE
    }


    /**
     * 判断是否为作业消息
     */
    private fun isHomeworkMessage(category: Message.Category): Boolean {
        return category == Message.Category.HOMEWORK_MESSAGE
    }

    /**
     * 判断是否为口语作业消息
     */
    private fun isHomeworkAispeechMessage(category: Message.Category): Boolean {
        return category == Message.Category.HOMEWORK_AISPEECH_MESSAGE
    }

    /**
     * 构建标题
     */
    private fun buildTitle(message: Message): String {
        // Date pattern passed to DateUtils.formatDate for the notice and oral calculation titles.
        val format = "M月d日"
        val category = message.category

        return when (category) {
            Message.Category.NOTICE_MESSAGE -> {
                // createTime is passed to the Date constructor, which treats it as milliseconds
                // since the epoch.
                val time = DateUtils.formatDate(Date(message.createTime), format)
                itemView.context.getString(R.string.notice_title, time)
            }
            Message.Category.ORAL_CALCULATION_MESSAGE -> {
                val time = DateUtils.formatDate(Date(message.createTime), format)
                itemView.context.getString(R.string.oral_calculation_title, time)
            }
            Message.Category.ORAL_CALCULATION_PERIOD_MESSAGE -> {
                val oralCalculation = message.oralCalculation
                // A missing oralCalculation gives 0 for both ends, and that pair is still passed
                // to formatPracticeRange.
                val deliveryTime = oralCalculation?.deliveryTime ?: 0
                val endTime = oralCalculation?.endTime ?: 0
                DateUtils.formatPracticeRange(deliveryTime, endTime)
            }
            // A missing applets object or title gives an empty title, the same as any category not
            // listed here.
            Message.Category.APPLETS_MESSAGE -> {
                // 小程序消息：使用小程序的title
                message.applets?.title ?: ""
            }
            else -> ""
        }
    }
}
