/*
 * Renders one day cell of a punch-card calendar and forwards taps on it. bind stores the day's
 * data and two display flags, then applyStyle picks a background and day-number colour from
 * whether the cell is highlighted, is today, or is past. renderContent fills the content line with
 * either a completed/received count or a punched/not-punched marker, while future unhighlighted
 * days show a not-started label instead. The month-day pattern lives in a companion field shared
 * by all instances.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchCalendarData
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.DayNumberFormatter

class PunchDayViewHolder(
    itemView: View,
    callback: ItemClickListener<PunchCalendarData>?
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set only by bind; the click listener reads it, so a tap before the first bind would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var punchTask: PunchCalendarData
    private var showFraction = false       // 是否显示 X/Y 分数形式
    /**
     * Kept so the click handler sees the value from the latest bind.
     */
    private var isHighlighted = false

    init {
        // With a null callback no click listener is attached, so the cell ignores taps.
        callback?.let { listener ->
            itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.rootCl)
                .setOnClickListener {
                    EventDispatcher.onViewClick(it)
                    val today = DateUtils.isToday(punchTask.date)
                    val olderThanOneDay = DateUtils.isOlderThanOneDay(punchTask.date)
                    // Taps pass through only for today, for dates DateUtils treats as older than
                    // one day, or for highlighted cells; any other date is dropped after the click
                    // event is dispatched.
                    if (today || olderThanOneDay || isHighlighted) {
                        listener.onItemClick(it, adapterPosition, punchTask)
                    }
                }
        }
        // The pattern is loaded from resources by the first holder built and then reused by every
        // later one.
        if (monthDayFormat.isEmpty()) {
            monthDayFormat = itemView.resources.getString(R.string.month_day)
        }
    }

    fun bind(bean: PunchCalendarData, showFraction: Boolean, isHighlighted: Boolean) {
        // All three fields must be assigned before applyStyle, which reads them.
        punchTask = bean
        this.showFraction = showFraction
        this.isHighlighted = isHighlighted
        applyStyle()
        itemView.findViewById<TextView>(R.id.timeTv).text =
            DateUtils.formatLongWithPattern(bean.date, monthDayFormat)
        itemView.findViewById<ImageView>(R.id.makeupIv).visibility =
            if (punchTask.isReplenish) View.VISIBLE else View.GONE
    }

    private fun applyStyle() {
        val today = DateUtils.isToday(punchTask.date)
        bindDayNumber(today)
        if (isHighlighted) {
            // Highlighting outranks the today check: a highlighted today cell gets this background
            // and the plain day-number label.
            itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.contentRootCl)
                .setBackground(
                    SkinResources.getInstance()
                        .getDrawable2(R.drawable.shape_punch_card_calendar_selected_normal)
                )
            renderContent()
            itemView.findViewById<TextView>(R.id.dayTv).setTextColor(
                SkinResources.getInstance().getColor2(R.color.calendar_number_color)
            )
        } else {
            if (today) {
                itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.contentRootCl)
                    .setBackground(
                        SkinResources.getInstance()
                            .getDrawable2(R.drawable.shape_punch_card_calendar_selected)
                    )
                renderContent()
                itemView.findViewById<TextView>(R.id.dayTv).setTextColor(
                    SkinResources.getInstance().getColor2(R.color.calendar_number_color)
                )
            } else {
                // Here the cell is neither highlighted nor today, so past dates get the normal
                // background and other dates the unselected one.
                val olderThanOneDay = DateUtils.isOlderThanOneDay(punchTask.date)
                itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.contentRootCl)
                    .setBackground(
                        SkinResources.getInstance().getDrawable2(
                            if (olderThanOneDay) R.drawable.shape_punch_card_calendar_selected_normal else R.drawable.shape_punch_card_calendar_un_selected
                        )
                    )
                // isHighlighted is always false in this branch, so only the date decides between
                // the not-started label and the normal content.
                if (!olderThanOneDay && !isHighlighted) {
                    itemView.findViewById<TextView>(R.id.contentTv).setText(
                        buildStyledText(
                            itemView.resources.getString(R.string.punch_not_start),
                            R.color.calendar_future_text_color,
                            R.dimen.text_small_12
                        )
                    )
                    // Clears any left icon a recycled cell kept from renderPunchStatus.
                    itemView.findViewById<TextView>(R.id.contentTv)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    itemView.findViewById<TextView>(R.id.dayTv).setTextColor(
                        SkinResources.getInstance().getColor2(R.color.calendar_future_text_color)
                    )
                } else {
                    renderContent()
                    itemView.findViewById<TextView>(R.id.dayTv).setTextColor(
                        SkinResources.getInstance().getColor2(R.color.calendar_number_color)
                    )
                }
            }
        }
    }

    // 给文字设置颜色与大小
    private fun buildStyledText(text: String, colorRes: Int, sizeRes: Int): SpannableStringBuilder {
        // Both spans cover the whole string; AbsoluteSizeSpan takes pixels, so the dimension is
        // truncated to an int.
        val sp = SpannableStringBuilder(text)
        sp.setSpan(
            ForegroundColorSpan(SkinResources.getInstance().getColor2(colorRes)), 0, text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sp.setSpan(
            AbsoluteSizeSpan(itemView.resources.getDimension(sizeRes).toInt()), 0, text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return sp
    }

    private fun renderPunchStatus() {
        val isPunch = punchTask.isPunch
        if (isPunch) {
            // A punched day shows only the left check icon, with the text emptied.
            itemView.findViewById<TextView>(R.id.contentTv).text = ""
            val drawable =
                SkinResources.getInstance().getDrawable2(R.drawable.icon_20px_right_black)
            itemView.findViewById<TextView>(R.id.contentTv)
                .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            itemView.findViewById<TextView>(R.id.contentTv).setText(
                buildStyledText(
                    itemView.resources.getString(R.string.un_punch),
                    R.color.calendar_number_color,
                    R.dimen.text_small_14
                )
            )
            itemView.findViewById<TextView>(R.id.contentTv)
                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    // X/Y 分数串，斜杠前后使用不同字号
    private fun renderFraction() {
        // For 3 completed of 10 receiving families the text is "3/10" and slashIndex is 1, so "3"
        // gets the text_large_22 size and "/10" the text_size_14 size, both in the same colour.
        val total = punchTask.receiveFamilies
        val text = punchTask.completedFamilies.toString() + "/" + total.toString()
        val slashIndex = text.indexOf("/")
        val sp = SpannableStringBuilder(text)
        sp.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.calendar_future_day_color)),
            0, slashIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sp.setSpan(
            AbsoluteSizeSpan(itemView.resources.getDimension(R.dimen.text_large_22).toInt()),
            0, slashIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sp.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.calendar_future_day_color)),
            slashIndex, text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sp.setSpan(
            AbsoluteSizeSpan(itemView.resources.getDimension(R.dimen.text_size_14).toInt()),
            slashIndex, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        itemView.findViewById<TextView>(R.id.contentTv).text = sp
        // Clears a check icon left by renderPunchStatus on a recycled cell.
        itemView.findViewById<TextView>(R.id.contentTv)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    // 按 showFraction 标志分派渲染方式
    private fun renderContent() {
        if (showFraction) renderFraction() else renderPunchStatus()
    }

    private fun bindDayNumber(today: Boolean) {
        // The day number comes from the list position, not the date: position 0 shows 1, so the
        // adapter's order must match the days.
        val day = DayNumberFormatter.format(adapterPosition + 1)
        itemView.findViewById<TextView>(R.id.dayTv).setVisibility(View.VISIBLE)
        itemView.findViewById<TextView>(R.id.dayTv).setText(
            if (isHighlighted || !today) {
                itemView.resources.getString(R.string.punch_card_day_num, day)
            } else {
                itemView.resources.getString(R.string.today, day)
            }
        )
    }

    companion object {
        /**
         * Shared by all holders; empty until the first holder fills it.
         */
        private var monthDayFormat: String = ""
    }
}
