/*
 * A picker with two wheels, one for months and one for days, whose choices come from a map of
 * selectable months to day strings that is loaded once at construction. The init block fills the
 * month list from the map keys and the day list from the first month, binds both lists to
 * adapters, and selects the first available date. Picking a month refills the shared day list and
 * resets the day to its first entry, while picking a day only updates the day. Each user
 * selection, and each updateWheels call, reports the year, month and day as integers to the
 * optional listener.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.common.module.view.TosAdapterView
import kotlinx.android.synthetic.main.view_date_picker.view.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.model.MonthEntity
import org.ixnozo.blackboard.android.ui.adapter.WheelTextAdapter
import org.ixnozo.blackboard.android.utils.DateUtils
import skin.support.widget.SkinCompatFrameLayout

class DatePickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SkinCompatFrameLayout(context, attrs) {
    /**
     * The map's iteration order sets the order of months on the wheel, because init copies its
     * keys in that order.
     */
    private val selectableDates: Map<MonthEntity, List<String>> = DateUtils.getSelectableDateMap()
    /**
     * The adapters hold these same list objects, so the lists are changed in place and the wheel
     * is then refreshed, never replaced by a new list.
     */
    private val months: MutableList<MonthEntity> = ArrayList()
    private val days: MutableList<String> = ArrayList()
    private val monthAdapter: MonthAdapter
    private lateinit var dayAdapter: DayAdapter
    /**
     * Placeholder only; init overwrites it with the first selectable month.
     */
    private var selectedMonth = MonthEntity("1970", "1")
    private var selectedDay: String = ""
    private var dateChangeListener: DateChangeListener? = null

    // 监听器
    private val monthListener: TosAdapterView.OnItemSelectedListener = object : TosAdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: TosAdapterView<*>?, view: View, position: Int, id: Long) {
            sizeWheelItems(parent!!, view)
            selectedMonth = months[position]
            // 更新日数据
            days.clear()
            // The lookup depends on MonthEntity equality; a month absent from the map leaves the
            // day list empty.
            days.addAll(selectableDates[selectedMonth] ?: ArrayList())
            selectedDay = days[0]
            dayAdapter.notifyDataSetChanged()
            // This keeps the day wheel at index 0, in step with selectedDay, which was just set to
            // days[0].
            wheel_day.setSelection(0, false)

            // The strings are parsed on each report, so a padded value such as "03" is delivered
            // as 3.
            dateChangeListener?.onDateChanged(selectedMonth.year.toInt(), selectedMonth.month.toInt(), selectedDay.toInt())
        }

        override fun onNothingSelected(parent: TosAdapterView<*>?) {
        }
    }
    private val dayListener: TosAdapterView.OnItemSelectedListener = object : TosAdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: TosAdapterView<*>?, view: View, position: Int, id: Long) {
            sizeWheelItems(parent!!, view)
            selectedDay = days[position]
            dateChangeListener?.onDateChanged(selectedMonth.year.toInt(), selectedMonth.month.toInt(), selectedDay.toInt())
        }

        override fun onNothingSelected(parent: TosAdapterView<*>?) {
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_date_picker, this, true)
        monthAdapter = MonthAdapter(context, months)
        dayAdapter = DayAdapter(context, days)
        // Only the key is destructured; the day lists are read later, per month.
        for ((key) in selectableDates) {
            months.add(key)
        }
        // 初始化日数据
        days.addAll(selectableDates[months[0]] ?: ArrayList())

        wheel_mouth.setUnselectedAlpha(0.5f)
        wheel_mouth.adapter = monthAdapter
        wheel_day.setUnselectedAlpha(0.5f)
        wheel_day.adapter = dayAdapter
        // 初始化选中日期为第一个可用日期
        selectedMonth = months[0]
        selectedDay = days[0]
        // The listeners are attached only after both wheels have data and the first date is set.
        wheel_mouth.onItemSelectedListener=(monthListener)
        wheel_day.onItemSelectedListener=(dayListener)

        // 初始更新wheels
        updateWheels()
    }

    // 获取当前选中的日期（数字格式）
    fun getSelectedDate(): IntArray {
        // The result is ordered as year, month, day and is parsed from the stored strings on each
        // call.
        return intArrayOf(selectedMonth.year.toInt(), selectedMonth.month.toInt(), selectedDay.toInt())
    }

    // 设置日期变化监听器
    fun setDateChangeListener(listener: DateChangeListener) {
        dateChangeListener = listener
    }

    // 设置当前选中的日期
    fun setCurrentDate(year: Int, month: Int, day: Int) {
        // Month and day are zero-padded to two digits, e.g. 3 becomes "03", so they must match the
        // keys in selectableDates; an unpadded key is not found and the picker falls back to the first month.
        selectedMonth = MonthEntity(year.toString(), String.format("%02d", month))
        selectedDay = String.format("%02d", day)
        val newDays: List<String>? = selectableDates[selectedMonth]
        if (newDays != null) {
            days.clear()
            days.addAll(newDays)
            // Setting the adapter again rebuilds the day wheel from the refilled list.
            wheel_day.adapter = dayAdapter
        }
        updateWheels()
    }

    // 更新选择器
    private fun updateWheels() {
        // A date that is not selectable gives index -1, which falls back to the first month or day
        // below, and selectedMonth and selectedDay take that fallback value.
        var selectedMonthIndex = months.indexOf(selectedMonth)
        // 确保索引有效
        if (selectedMonthIndex < 0) {
            selectedMonthIndex = 0
            selectedMonth = months[0]
            days.clear()
            days.addAll(selectableDates[selectedMonth] ?: ArrayList())
            wheel_day.adapter = dayAdapter
        }
        var selectedDayIndex = days.indexOf(selectedDay)
        if (selectedDayIndex < 0) {
            selectedDayIndex = 0
            if (days.isNotEmpty()) selectedDay = days[0]
        }

        // 设置选中项（期间暂时移除监听器，避免触发回调）
        val finalSelectedMonthIndex = selectedMonthIndex
        val finalSelectedDayIndex = selectedDayIndex
        // The selection is applied 100 ms later on the UI thread, with both listeners detached.
        // Otherwise setSelection on the month wheel would run monthListener, which resets the day
        // to the first entry and overrides the requested day.
        wheel_day.postDelayed({
            wheel_mouth.onItemSelectedListener=(null)
            wheel_day.onItemSelectedListener=(null)
            wheel_mouth.setSelection(finalSelectedMonthIndex, false)
            wheel_day.setSelection(finalSelectedDayIndex, false)
            wheel_mouth.onItemSelectedListener=(monthListener)
            wheel_day.onItemSelectedListener=(dayListener)
        }, 100)
        // This report runs at once, before the posted selection moves the wheels.
        dateChangeListener?.onDateChanged(selectedMonth.year.toInt(), selectedMonth.month.toInt(), selectedDay.toInt())
    }

    // 月份适配器
    inner class MonthAdapter(context: Context, data: MutableList<MonthEntity>) : WheelTextAdapter<MonthEntity>(context, data) {
        override fun bindItem( textView: WheelTextView, item: MonthEntity) {
            // Only the month string is shown; the year never appears on the wheel.
            textView.text = item.month
        }
    }

    // 日期适配器
    inner class DayAdapter(context: Context, data: MutableList<String>) : WheelTextAdapter<String>(context, data) {
        override fun bindItem( textView: WheelTextView, item: String) {
            textView.text = item
        }
    }

    // 日期变化监听器接口
    interface DateChangeListener {
        fun onDateChanged(year: Int, month: Int, day: Int)
    }

    // 放大选中项，缩小相邻项
    private fun sizeWheelItems(wheel: TosAdapterView<*>, itemView: View) {
        // The chosen item is set to 25 and its direct neighbours to 18. The item's tag is parsed
        // as its child index within the wheel.
        val finalItemView=itemView as WheelTextView
        finalItemView.setTextSize(25f)
        val viewTag = Integer.parseInt(itemView.tag.toString())
        // The bounds checks skip a neighbour that does not exist at either end of the visible
        // children.
        if(viewTag<wheel.childCount-1){
            (wheel.getChildAt(viewTag+1) as WheelTextView).setTextSize(18f)
        }
        if(viewTag>0){
            (wheel.getChildAt(viewTag-1) as WheelTextView).setTextSize(18f)
        }
    }
}
