/*
 * Shows a bottom-anchored dialog where the user picks the weekdays a punch card repeats on and how
 * many days it lasts, and hands the result back as a new PunchCard. onCreate seeds state from the
 * arguments; onViewCreated expands keyword entries and syncs the seven day views and the wheel to
 * that state. After that, day clicks flow through saveSelectedDays and wheel moves through
 * updateEndTime, and both end in updateDayCount. selectedDays, lastDays, endTime and startTime are
 * the shared state, and the helpers that call requireView only work once the view exists. Confirm
 * sends the current state to the listener.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.common.module.view.TosAdapterView
import com.common.module.view.TosGallery
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.PunchCard
import com.ixravel.teacherhelp.WeekdayCounter
import java.util.Calendar
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.ui.widget.WheelTextView
import org.ixnozo.blackboard.android.ui.widget.WheelView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.StringUtils

/**
 * 选择打卡循环日日期
 */
class SelectPunchCardTimeDialog : BaseDialogFragment() {

    /**
     * Lower and upper bounds passed to StringUtils.getDayNumberArray to build the wheel's values;
     * minDay is also the default duration when no card is given.
     */
    private val minDay = 7
    private val maxDay = 90

    /**
     * Wheel values indexed by wheel position; used both to turn a position into a day count and to
     * find the position of lastDays.
     */
    private lateinit var endTimeList: IntArray
    private lateinit var weekViewList: List<View>
    /**
     * Holds English day names or a keyword such as NextDay, EveryDay, Weekday or Weekend;
     * onViewCreated expands keywords other than NextDay into plain names.
     */
    private var selectedDays: MutableList<String> = mutableListOf()
    /**
     * Epoch millis of the last day; stays 0 until a card supplies it or updateEndTime runs.
     */
    private var endTime: Long = 0
    private var lastDays = minDay

    private var startTime = System.currentTimeMillis()
    private var listener: OnPunchCardSelectedListener? = null

    interface OnPunchCardSelectedListener {
        fun onPunchCardSelected(punchCard: PunchCard)
    }

    companion object {
        /**
         * Built once when the class loads, from the application's strings; maps each localized day
         * name to its English key.
         */
        private val localDayNamesToEnglish: Map<String, String> =
            mapOf(
                MainApplication.getInstance().getString(R.string.working_time_monday) to "Monday",
                MainApplication.getInstance().getString(R.string.working_time_tuesday) to "Tuesday",
                MainApplication.getInstance().getString(R.string.working_time_wednesday) to "Wednesday",
                MainApplication.getInstance().getString(R.string.working_time_thursday) to "Thursday",
                MainApplication.getInstance().getString(R.string.working_time_friday) to "Friday",
                MainApplication.getInstance().getString(R.string.working_time_saturday) to "Saturday",
                MainApplication.getInstance().getString(R.string.working_time_sunday) to "Sunday"
            )

        /**
         * Reverse of the map above; other code reads it through getDayNames.
         */
        private val englishToLocalDayNames: Map<String, String> =
            mapOf(
                "Monday" to MainApplication.getInstance().getString(R.string.working_time_monday),
                "Tuesday" to MainApplication.getInstance().getString(R.string.working_time_tuesday),
                "Wednesday" to MainApplication.getInstance().getString(R.string.working_time_wednesday),
                "Thursday" to MainApplication.getInstance().getString(R.string.working_time_thursday),
                "Friday" to MainApplication.getInstance().getString(R.string.working_time_friday),
                "Saturday" to MainApplication.getInstance().getString(R.string.working_time_saturday),
                "Sunday" to MainApplication.getInstance().getString(R.string.working_time_sunday)
            )

        /**
         * Order matches weekViewList, so an index in one list names the same day in the other.
         */
        private val weekDayNames =
            listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")

        /**
         * The card is stored with putSerializable, so PunchCard must be Serializable; a null card
         * leaves the dialog at its defaults.
         */
        fun newInstance(punchCard: PunchCard?, startTime: Long): SelectPunchCardTimeDialog {
            return SelectPunchCardTimeDialog().apply {
                arguments =
                    Bundle().apply {
                        putSerializable("punch_card", punchCard)
                        putLong("start_time", startTime)
                    }
            }
        }

        @JvmStatic
        fun getDayNames(): Map<String, String> = englishToLocalDayNames
    }

    fun setListener(listener: OnPunchCardSelectedListener) {
        this.listener = listener
    }

    // 检查是否有选中的日期
    private fun hasSelectedDay(): Boolean {
        return weekViewList.count { it.isSelected } > 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val punchCard = arguments?.getSerializable("punch_card") as? PunchCard
        // When arguments exist but lack the key, getLong returns 0, so the current-time fallback
        // applies only when arguments is null.
        startTime = arguments?.getLong("start_time") ?: System.currentTimeMillis()

        // Without a card, the dialog starts at 7 days with endTime 0 and no days selected.
        punchCard?.let { card ->
            endTime = card.endTime
            lastDays = card.lastDays
            selectedDays.addAll(card.punchcardWeek ?: arrayListOf())
        }
    }

    override fun onStart() {
        super.onStart()
        // 从底部弹出，宽度铺满屏幕
        val window = dialog?.window
        val params = window?.attributes
        window?.setWindowAnimations(R.style.DialogAnimStyle)
        params?.apply {
            gravity = Gravity.BOTTOM
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = params
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_punch_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        endTimeList = StringUtils.getDayNumberArray(minDay, maxDay)

        val wheel: WheelView = view.findViewById(R.id.wheel)
        wheel.apply {
            setScrollCycle(true)
            setOnItemSelectedListener(wheelListener)
            setUnselectedAlpha(0.5f)
            setAdapter(DayNumberAdapter(endTimeList))
        }

        val daySpace = DensityUtils.dp2px(context, 2f)
        val padding =
            resources.getDimensionPixelSize(R.dimen.app_content_horizontal_padding) * 2
        // Height of each weekday cell: screen width minus six gaps and both side paddings, split
        // seven ways. For example, 1080 px with 6 px gaps and 96 px padding gives (1080 - 36 - 96)
        // / 7 = 135 px.
        val itemHeight = (DensityUtils.getScreenWidth() - daySpace * 6 - padding) / 7

        // 设置 7 天
        weekViewList = listOf(
            view.findViewById(R.id.tv_monday),
            view.findViewById(R.id.tv_tuesday),
            view.findViewById(R.id.tv_wednesday),
            view.findViewById(R.id.tv_thursday),
            view.findViewById(R.id.tv_friday),
            view.findViewById(R.id.tv_saturday),
            view.findViewById(R.id.tv_sunday)
        )

        weekViewList.forEach { dayView ->
            dayView.setOnClickListener(dayClickListener)
            dayView.layoutParams = dayView.layoutParams.apply { height = itemHeight }
        }

        // 取消按钮
        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            EventDispatcher.onViewClick(it)
            onBackPressed()
        }

        // 确定按钮
        view.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Builds a fresh PunchCard from the current state rather than editing the one passed
            // in, then calls onBackPressed as cancel does.
            listener?.onPunchCardSelected(
                PunchCard().apply {
                    lastDays = this@SelectPunchCardTimeDialog.lastDays
                    endTime = this@SelectPunchCardTimeDialog.endTime
                    punchcardWeek = selectedDays
                }
            )
            onBackPressed()
        }

        // 展开 NextDay / EveryDay / Weekday / Weekend 等关键字
        val validDays = ArrayList<String>()

        // Each entry is added first, and the first keyword met clears everything gathered so far
        // and stops the loop. So ["Monday", "Weekend", "Tuesday"] becomes ["Saturday", "Sunday"],
        // while plain names and unknown strings are kept as they are.
        loop@ for (day in selectedDays) {
            validDays.add(day)
            when {
                day == "NextDay" -> {
                    validDays.clear()
                    validDays.add("NextDay")
                    break@loop
                }

                day == "EveryDay" -> {
                    validDays.clear()
                    validDays.addAll(weekDayNames)
                    break@loop
                }

                day == "Weekday" -> {
                    validDays.clear()
                    validDays.addAll(
                        listOf(
                            "Monday",
                            "Tuesday",
                            "Wednesday",
                            "Thursday",
                            "Friday"
                        )
                    )
                    break@loop
                }

                day == "Weekend" -> {
                    validDays.clear()
                    validDays.addAll(listOf("Saturday", "Sunday"))
                    break@loop
                }
            }
        }

        // 更新选中状态（检查数据有效性）
        selectedDays.clear()
        selectedDays.addAll(validDays)

        // A lone NextDay has no weekday view, so all seven stay unselected.
        if (selectedDays.size == 1 && selectedDays[0] == "NextDay") {
            // 如果是 NextDay，所有日期都不选中
            weekViewList.forEach { it.isSelected = false }
        } else {
            for (i in selectedDays.indices) {
                // 按 weekDayNames 中的位置选中对应日期
                val index = weekDayNames.indexOf(selectedDays[i])
                // indexOf gives -1 for names outside weekDayNames; those stay in selectedDays but
                // highlight nothing.
                if (index in 0..6) {
                    weekViewList[index].isSelected = true
                }
            }
        }

        // 更新 UI
        view.findViewById<TextView>(R.id.tv_punch_frequency).text =
            ContentUtils.formatRepeatDays(selectedDays)

        // Recomputes endTime from startTime and lastDays, replacing any endTime taken from the
        // card, and refreshes the day count.
        updateEndTime(lastDays)

        // 定位到对应的位置
        view.post {
            wheel.setSelection(endTimeList.indexOf(lastDays), false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.generalDialogStyle)
    }

    /**
     * Rebuilds selectedDays from the views' selected state in Monday-to-Sunday order, so a NextDay
     * entry is replaced by whatever days are now highlighted.
     */
    private fun saveSelectedDays() {
        val selectedDays = mutableListOf<String>()
        weekViewList.forEachIndexed { index, view ->
            if (view.isSelected) {
                // The view's position in weekViewList gives its English day name, so the
                // lookup below does not depend on the language of the visible text.
                val day = weekDayNames[index]
                selectedDays.add(day)
            }
        }

        // Names that are not keys in the map, such as English names, pass through unchanged.
        val selectedEnglishDays = selectedDays.map { day ->
            localDayNamesToEnglish[day] ?: day
        }
        this.selectedDays.clear()
        this.selectedDays.addAll(selectedEnglishDays)

        requireView().findViewById<TextView>(R.id.tv_punch_frequency).text =
            ContentUtils.formatRepeatDays(this.selectedDays)
        updateDayCount()
    }

    /**
     * Counts startTime as day 1, so the end is current - 1 days later. For example, 7 days
     * starting on March 1 ends on March 7. Adding to DAY_OF_YEAR rolls over into the next year.
     * The resource string, filled with the count, serves as the date pattern for the label.
     */
    private fun updateEndTime(current: Int) {
        // 更新结束时间
        val calendar = Calendar.getInstance().also {
            it.timeInMillis = startTime
            it.add(Calendar.DAY_OF_YEAR, current - 1)
        }
        endTime = calendar.timeInMillis
        lastDays = current
        requireView().findViewById<TextView>(R.id.tv_end_time).text =
            DateUtils.formatWithPattern(
                calendar.timeInMillis,
                getString(R.string.punch_continue_days, current)
            )
        updateDayCount()
    }

    private fun updateDayCount() {
        // A count of zero or less blanks the label instead of showing a number.
        val dayCount = WeekdayCounter.countDayKeywords(startTime, this.selectedDays, lastDays)
        requireView().findViewById<TextView>(R.id.tv_days_num).text =
            if (dayCount <= 0) "" else getString(R.string.days_num, dayCount)
    }

    private val wheelListener = object : TosAdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: TosAdapterView<*>) {
        }

        // The view's tag is parsed as its child index within the wheel. The selected item is
        // enlarged and its existing neighbours are shrunk, with the bounds checks skipping
        // neighbours past either end. The chosen value then drives the end date.
        override fun onItemSelected(parent: TosAdapterView<*>, view: View, position: Int, id: Long) {
            // 放大选中项，缩小相邻项
            (view as WheelTextView).setTextSize(30f)
            val tag = view.tag.toString().toInt()
            val childCount = parent.childCount
            if (tag < childCount - 1) {
                (parent.getChildAt(tag + 1) as WheelTextView).setTextSize(25f)
            }
            if (tag > 0) {
                (parent.getChildAt(tag - 1) as WheelTextView).setTextSize(25f)
            }

            updateEndTime(endTimeList[position])
        }
    }

    /**
     * Supplies the wheel with text views showing each day number; item ids are simply positions.
     */
    private inner class DayNumberAdapter(data: IntArray) : BaseAdapter() {
        private var dayNumbers: IntArray? = data
        private var itemHeight = 40

        init {
            // Turns the 40 dp item height into pixels once, when the adapter is created.
            itemHeight = DensityUtils.dp2px(context, itemHeight.toFloat())
        }

        override fun getItem(position: Int): Any? {
            // Builds a new view for the position instead of returning the number.
            return getItemView(position)
        }

        override fun getCount(): Int {
            return if (dayNumbers == null) 0 else dayNumbers!!.size
        }

        fun getItemView(position: Int): View {
            return getView(position, null, null)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            // Reuses convertView when given; otherwise creates a 40 dp tall centred text view, and
            // in both cases sets its text to the day number.
            if (view == null) {
                view = WheelTextView(context).apply {
                    layoutParams = TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        itemHeight
                    )
                    setTextSize(20f)
                    gravity = Gravity.CENTER
                    setTextColor(
                        SkinResources.getInstance().getColor2(R.color.com_title_color)
                    )
                }
            }
            val num = dayNumbers!![position]
            (view as WheelTextView).text = "$num"
            return view
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    private val dayClickListener = View.OnClickListener { v ->
        EventDispatcher.onViewClick(v)
        // If the toggle would leave no day selected, the view is reselected and a hint is shown,
        // so clicks alone always keep at least one day selected. Starting from NextDay, the first
        // click selects that one day, and saveSelectedDays then replaces NextDay with it.
        v.isSelected = !v.isSelected
        if (!hasSelectedDay()) {
            v.isSelected = true
            ToastHelper.show(getString(R.string.punch_day_selection_hint))
        }
        saveSelectedDays()
    }
}
