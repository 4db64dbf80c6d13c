/*
 * Renders one day cell of a punch-card calendar list and forwards clicks on it. bind stores the
 * task, hides the cell when taskId is empty, then picks background, day-number colour and content
 * according to the selected flag, whether the date is today, and DateUtils.isOlderThanOneDay.
 * updatePunchStatus and buildStyledText fill the content line for those branches. The click
 * handler in init reads the stored task, so bind must run before any click is handled.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.punch.PunchTask
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.DayNumberFormatter

class PunchCardDayViewHolder(
    itemView: View,
    private val clickListener: ItemClickListener<PunchTask>?,
    private val selected: Boolean
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Assigned at the start of bind; because it is lateinit, a click handled before the first bind
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var punchTask: PunchTask

    companion object {

    }

    init {
        // Registered once per holder, so each click uses whichever task was bound last.
        itemView.findViewById<ConstraintLayout>(R.id.rootCl).setOnClickListener { itemView: View ->
            EventDispatcher.onViewClick(itemView)
            // A future date is forwarded only for the selected cell. For example, a date one hour
            // ahead in an unselected cell is ignored, while a past date always reaches the
            // listener.
            if (!isFuture(punchTask.date) || selected) {
                clickListener?.onItemClick(itemView, adapterPosition, punchTask)
            }
        }
    }

    fun bind(bean: PunchTask, dayOffset: Int) {
        this.punchTask = bean
        // TextUtils.isEmpty is true for both null and "", and the early return leaves every other
        // view of the cell unchanged.
        if (TextUtils.isEmpty(bean.taskId)) {
            itemView.findViewById<ConstraintLayout>(R.id.rootCl).visibility = View.GONE
            return
        }
        itemView.findViewById<ConstraintLayout>(R.id.rootCl).visibility = View.VISIBLE
        val today: Boolean = DateUtils.isToday(bean.date)
        setDayText(today, dayOffset)
        // The selected cell always shows punch status on the normal background, whatever its date.
        if (selected) { //这个表示在选择列表中选中的时间
            itemView.findViewById<ConstraintLayout>(R.id.contentRootCl).background =
                SkinResources.getProvider().getDrawable2(R.drawable.shape_punch_card_calendar_selected_normal)
            updatePunchStatus()
            itemView.findViewById<TextView>(R.id.dayTv).setTextColor(
                SkinResources.getProvider().getColor2(R.color.calendar_number_color)
            )
        } else { //不是选中快
            if (today) {//选中的某一天是今天
                //显示今日的样式
                itemView.findViewById<ConstraintLayout>(R.id.contentRootCl).background =
                    SkinResources.getProvider().getDrawable2(R.drawable.shape_punch_card_calendar_selected)
                updatePunchStatus()
                itemView.findViewById<TextView>(R.id.dayTv).setTextColor(
                    SkinResources.getProvider().getColor2(R.color.calendar_number_color)
                )
            } else { //不是今天
                //显示过往的样式
                val older = DateUtils.isOlderThanOneDay(bean.date)
                // For an unselected day that is not today, isOlderThanOneDay decides between the
                // normal background with punch status and the un-selected background with the
                // not-started text.
                itemView.findViewById<ConstraintLayout>(R.id.contentRootCl).background =
                    SkinResources.getProvider().getDrawable2(if (older) R.drawable.shape_punch_card_calendar_selected_normal else R.drawable.shape_punch_card_calendar_un_selected)
                if (older) {
                    updatePunchStatus()
                    itemView.findViewById<TextView>(R.id.dayTv).setTextColor(
                        SkinResources.getProvider().getColor2(R.color.calendar_number_color)
                    )
                } else { //这种是未开始的样式
                    // Not-started cells show a 12-size styled message in the future colour and
                    // clear any check icon left from a previous bind.
                    val message =
                        itemView.resources.getString(R.string.punch_not_start)
                    val notStartText = buildStyledText(
                        message, R.color.calendar_future_text_color, R.dimen.text_small_12
                    )
                    itemView.findViewById<TextView>(R.id.contentTv).text = notStartText
                    itemView.findViewById<TextView>(R.id.contentTv).setCompoundDrawablesWithIntrinsicBounds(
                        null, null, null, null
                    )
                    itemView.findViewById<TextView>(R.id.dayTv).setTextColor(
                        SkinResources.getProvider().getColor2(R.color.calendar_future_text_color)
                    )
                }
            }
        }
        // Shows month and day only, such as 03/07, for the epoch-millisecond date.
        itemView.findViewById<TextView>(R.id.timeTv).text = DateUtils.formatLongWithPattern(bean.date, "MM/dd")

        // The makeup icon follows isReplenish on every visible bind, so a recycled holder does not
        // keep a stale icon.
        itemView.findViewById<ImageView>(R.id.makeupIv).visibility = if (punchTask.isReplenish) View.VISIBLE else View.GONE
    }

    private fun setDayText(today: Boolean, dayOffset: Int) {
        // The day number comes from the list position shifted by dayOffset. For example, position
        // 4 with offset 2 gives 3, and position 0 with offset 3 gives -2, which is clamped to 0.
        val positions: Int = Math.max(0, adapterPosition + 1 - dayOffset)
        val result = DayNumberFormatter.format(positions)
        itemView.findViewById<TextView>(R.id.dayTv).visibility = View.VISIBLE
        // The today string replaces the numbered label only in an unselected cell, and the
        // formatted number is passed as the format argument in both cases.
        itemView.findViewById<TextView>(R.id.dayTv).text = itemView.resources.getString(
            if (!selected && today) R.string.today else R.string.punch_card_day_num,
            result
        )
    }

    /**
     * 更新打卡状态
     */
    private fun updatePunchStatus() {
        // A punched day shows no text, only the check drawable in the left slot.
        if (punchTask.punch) {
            itemView.findViewById<TextView>(R.id.contentTv).text = ""
            val drawableRight: Drawable =
                SkinResources.getProvider().getDrawable2(R.drawable.icon_20px_right_black)
            itemView.findViewById<TextView>(R.id.contentTv).setCompoundDrawablesWithIntrinsicBounds(
                drawableRight, null, null, null
            )
        } else {
            // An unpunched day shows the un-punch string at size 14 in the title colour, with the
            // drawables cleared.
            val unPunchContentText =
                buildStyledText(
                    itemView.resources.getString(R.string.un_punch),
                    R.color.com_title_color,
                    R.dimen.text_small_14
                )
            itemView.findViewById<TextView>(R.id.contentTv).text = unPunchContentText
            itemView.findViewById<TextView>(R.id.contentTv).setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, null
            )
        }
    }

    private fun buildStyledText(
        message: String,
        colorRes: Int,
        textSizeRes: Int
    ): SpannableStringBuilder {
        // Both spans cover the whole message, from 0 to its length.
        val unPunchContentText = SpannableStringBuilder(message)
        val foregroundColorSpan =
            ForegroundColorSpan(ContextCompat.getColor(itemView.context, colorRes))
        unPunchContentText.setSpan(
            foregroundColorSpan,
            0,
            message.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // getDimension returns pixels and toInt truncates them; the single-argument
        // AbsoluteSizeSpan treats the size as pixels.
        val textSizeSpan = AbsoluteSizeSpan(
            itemView.resources
                .getDimension(textSizeRes)
                .toInt()
        )
        unPunchContentText.setSpan(
            textSizeSpan, 0, message.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return unPunchContentText
    }


    /**
     * 将时间与设备时间对比
     */
    private fun isFuture(time: Long): Boolean {
        // Compares against the device clock in milliseconds, so a date equal to the current
        // instant does not count as future.
        val currentTime: Long = System.currentTimeMillis()
        return time > currentTime
    }
}
