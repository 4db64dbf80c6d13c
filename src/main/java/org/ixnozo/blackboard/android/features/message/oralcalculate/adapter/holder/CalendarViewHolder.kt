/*
 * Binds one day of a punch-card calendar into a list row and picks one of three looks based on the
 * day's deliverTime: the current day, a day more than one day past, or any other day. bind stores
 * the calendar and calls updateStatus, which sets the day label, background, accessibility text
 * and content line, and then bind fills in the date text. The current-day and past-day looks show
 * a submitted/total count through bindSubmitCount, and the remaining case shows a styled
 * not-started hint. An optional click listener on the root layout reports the holder position and
 * the last bound calendar.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.logic.model.oralcalculation.OralCalculationCalendar
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.extension.onClick
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.helper.setAccessibilityDescription
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.DayNumberFormatter

/**
 * 口算日历组件对象
 */
class CalendarViewHolder(
        itemView: View,
        listener: ItemClickListener<OralCalculationCalendar>?
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set by bind and read by updateStatus, bindSubmitCount and the click handler, so bind must
     * run before any of them touch it.
     */
    private lateinit var calendar: OralCalculationCalendar

    companion object {
        /**
         * Pattern handed to DateUtils.formatLongWithPattern for the timeTv date text.
         */
        private val datePattern = "M月d日"
    }

    init {
        // The click handler is attached only when a listener is given, and with null the root
        // layout gets no handler here.
        listener?.let { clickListener ->
            itemView.findViewById<ConstraintLayout>(R.id.rootCl).onClick {
                // adapterPosition is read at click time, so it reflects the row's current place in
                // the adapter rather than its place when the holder was built.
                clickListener.onItemClick(it, adapterPosition, calendar)
            }
        }
    }

    /**
     * 绑定日历对象
     * @param calendar 日历bean对象
     */
    fun bind(calendar: OralCalculationCalendar) {
        // Stored first because updateStatus and its helpers read this field instead of taking a
        // parameter.
        this.calendar = calendar
        // 设置日期状态
        updateStatus()
        // 设置日期显示
        itemView.findViewById<TextView>(R.id.timeTv).text =
                DateUtils.formatLongWithPattern(calendar.deliverTime, datePattern)
        // Hidden on every bind, so a reused row never keeps makeupIv visible.
        itemView.findViewById<ImageView>(R.id.makeupIv).visibility = View.GONE
    }

    /**
     * 根据日历对象的不同状态，显示日历的不同状态
     */
    private fun updateStatus() {
        // Computed once and shared by the day label and the branch choice below.
        val isToday = DateUtils.isToday(calendar.deliverTime)
        bindDayLabel(isToday)
        // Reset to the default color before branching, because holders are reused and only the
        // current-day branch sets another color.
        itemView.findViewById<TextView>(R.id.dayTv)
                .setTextColor(SkinResources.getInstance().getColor(R.color.bluegrey_900))
        // Branches are tested in order. The current day wins first, so the past-day check only
        // sees other dates, and anything neither current nor more than a day old falls to the else
        // branch.
        when {
            isToday -> {
                // 当日已开启
                itemView.findViewById<ConstraintLayout>(R.id.rootCl)
                        .setAccessibilityDescription(R.string.calendar_of_the_day_20135_3)
                itemView.findViewById<ConstraintLayout>(R.id.contentRootCl).background =
                        SkinResources.getInstance().getDrawable(R.drawable.shape_punch_card_calendar_selected)
                itemView.findViewById<TextView>(R.id.dayTv).setTextColor(
                        SkinResources.getInstance().getColor(R.color.calendar_number_color)
                )
                // 显示人数
                bindSubmitCount()
            }
            DateUtils.isOlderThanOneDay(calendar.deliverTime) -> {
                // 日历已过
                itemView.findViewById<ConstraintLayout>(R.id.contentRootCl).background =
                        SkinResources.getInstance()
                                .getDrawable(R.drawable.shape_punch_card_calendar_selected_normal)
                itemView.findViewById<ConstraintLayout>(R.id.rootCl)
                        .setAccessibilityDescription(R.string.calendar_started_20135_2)
                // 显示人数
                bindSubmitCount()
            }
            else -> {
                // 日历未开启
                itemView.findViewById<ConstraintLayout>(R.id.rootCl)
                        .setAccessibilityDescription(R.string.calendar_not_started_20135_4)
                itemView.findViewById<ConstraintLayout>(R.id.contentRootCl).background =
                        SkinResources.getInstance()
                                .getDrawable(R.drawable.shape_punch_card_calendar_un_selected)
                // 设置提示内容
                val spanContent: SpannableStringBuilder =
                        createStyledText(
                                itemView.resources.getString(R.string.punch_not_start),
                                R.color.bluegrey_500,
                                R.dimen.text_small_12
                        )
                // This replaces whatever count text a reused row last showed from bindSubmitCount.
                itemView.findViewById<TextView>(R.id.contentTv).text = spanContent

                // 不显示图标
                itemView.findViewById<TextView>(R.id.contentTv)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }
    }


    /**
     * Wraps the whole text in one color span and one pixel size span, and the size from
     * getDimension is cut to an Int. EXCLUSIVE_EXCLUSIVE leaves text later inserted at either end
     * unstyled.
     */
    private fun createStyledText(
            text: String, @ColorRes textColoreId: Int, @DimenRes textSizeId: Int
    ): SpannableStringBuilder =
            SpannableStringBuilder(text).apply {
                setSpan(
                        ForegroundColorSpan(SkinResources.getInstance().getColor(textColoreId)),
                        0,
                        text.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                        AbsoluteSizeSpan(
                                itemView.resources.getDimension(textSizeId).toInt()
                        ), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

    /**
     * 显示提交率
     */
    private fun bindSubmitCount() {
        val total = calendar.totalCnt
        // Builds "submit/total", so submitCnt 3 and totalCnt 40 give "3/40".
        val submit = calendar.submitCnt.toString() + "/" + total.toString()
        // The slash index splits the styling: for "3/40" it is 1, so range 0..1 holds the
        // submitted count and 1..4 holds "/40".
        val numberEndIndex = submit.indexOf("/")
        val ssb = SpannableStringBuilder(submit)

        //Set number color
        val numberColorSpan =
                ForegroundColorSpan(
                        ContextCompat.getColor(
                                itemView.context,
                                R.color.bluegrey_900
                        )
                )
        val totalColorSpan =
                ForegroundColorSpan(
                        ContextCompat.getColor(
                                itemView.context,
                                R.color.bluegrey_900
                        )
                )
        ssb.setSpan(
                numberColorSpan, 0, numberEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        //Set number size
        val numberSizeSpan =
                AbsoluteSizeSpan(
                        itemView.resources.getDimension(R.dimen.text_large_22)
                                .toInt()
                )
        // Only the submitted count gets the large text_large_22 size.
        ssb.setSpan(
                numberSizeSpan, 0, numberEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The slash and the total share the second range, so both take the second color and the
        // smaller text_size_14 size below.
        ssb.setSpan(
                totalColorSpan, numberEndIndex, submit.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val totalSizeSpan =
                AbsoluteSizeSpan(
                        itemView.resources.getDimension(R.dimen.text_size_14)
                                .toInt()
                )
        ssb.setSpan(
                totalSizeSpan, numberEndIndex, submit.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        itemView.findViewById<TextView>(R.id.contentTv).text = ssb
        // Clears compound drawables so the row shows only the count text, whatever it showed
        // before.
        itemView.findViewById<TextView>(R.id.contentTv)
                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    private fun bindDayLabel(isToday: Boolean) {
        // The day number comes from the row position, not from the calendar: position 0 gives 1
        // and position 4 gives 5, so list order must match day order.
        val day = DayNumberFormatter.format(adapterPosition + 1)
        with(itemView.findViewById<TextView>(R.id.dayTv)) {
            // Set on every bind so the label is shown whatever visibility the reused view had.
            visibility = View.VISIBLE
            // The current day uses R.string.today and other days use R.string.punch_card_day_num,
            // with the formatted day passed as the format argument.
            text = itemView.resources.getString(
                    if (isToday) R.string.today else R.string.punch_card_day_num,
                    day)
        }
    }
}
