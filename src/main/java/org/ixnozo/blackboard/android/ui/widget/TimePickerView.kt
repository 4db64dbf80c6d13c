/*
 * Provides an hour and minute picker from the two wheels of view_date_picker, relabelled with hour
 * and minute captions. The wheels show the string lists hours and minutes; the chosen entries are
 * kept as strings and converted with toInt whenever they are reported to TimeChangeListener. User
 * scrolling goes through the item-selected listeners. setCurrentTime and setDispersionMinute go
 * through notifySelection, which reports at once and moves the wheels 100 ms later with the
 * listeners detached.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.common.module.view.TosAdapterView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.model.Content
import org.ixnozo.blackboard.android.ui.adapter.WheelTextAdapter
import skin.support.widget.SkinCompatFrameLayout

class TimePickerView : SkinCompatFrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    interface TimeChangeListener {
        fun onTimeChanged(hours: Int, minutes: Int)
    }

    /**
     * Chooses the minute source: false uses Content.getMinsArray and true uses
     * Content.getMinsDispersionArray.
     */
    private var dispersionMinute = false

    private val hours = ArrayList<String>()

    private val minutes = ArrayList<String>()

    /**
     * The adapters wrap these same list objects, so refilling minutes changes what the minute
     * wheel shows once notifyDataSetChanged runs.
     */
    private val hourAdapter = TimeWheelAdapter(context, hours)
    private val minuteAdapter = TimeWheelAdapter(context, minutes)


    private var selectedHour: String = ""
    private var selectedMinute: String = ""

    private val hourSelectedListener = object : TosAdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: TosAdapterView<*>?, view: View, position: Int, id: Long) {
            updateTextSizes(adapterView!!, view)
            // position indexes hours; the minute reported alongside it is the string already held
            // in selectedMinute.
            selectedHour = hours[position]
            timeChangeListener?.onTimeChanged(selectedHour.toInt(), selectedMinute.toInt())
        }

        override fun onNothingSelected(adapterView: TosAdapterView<*>?) {

        }

    }

    private val minuteSelectedListener = object : TosAdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: TosAdapterView<*>?, view: View, position: Int, id: Long) {
            updateTextSizes(adapterView!!, view)
            selectedMinute = minutes[position]
            timeChangeListener?.onTimeChanged(selectedHour.toInt(), selectedMinute.toInt())
        }

        override fun onNothingSelected(adapterView: TosAdapterView<*>?) {

        }

    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_date_picker, this, true)
        findViewById<TextView>(R.id.tv_month).text = resources.getString(R.string.common_hour)
        findViewById<TextView>(R.id.tv_day).text = resources.getString(R.string.common_minute)

        // The hour list is filled only here and never changes afterwards.
        hours.addAll(Content.getHoursArray().asList())
        updateMinuteList()

        // wheel_mouth serves as the hour wheel and wheel_day as the minute wheel; unselected items
        // are drawn at half alpha.
        findViewById<WheelView>(R.id.wheel_mouth).setUnselectedAlpha(0.5f)
        findViewById<WheelView>(R.id.wheel_mouth).adapter = hourAdapter
        findViewById<WheelView>(R.id.wheel_day).setUnselectedAlpha(0.5f)
        findViewById<WheelView>(R.id.wheel_day).adapter = minuteAdapter

        // Both selections start at the first entries, so the empty initial strings are never
        // reported.
        selectedHour = hours[0]
        selectedMinute = minutes[0]

        findViewById<WheelView>(R.id.wheel_mouth).onItemSelectedListener = hourSelectedListener
        findViewById<WheelView>(R.id.wheel_day).onItemSelectedListener = minuteSelectedListener

        // timeChangeListener is declared below init and is still null here, so this call only
        // schedules the wheel positioning.
        notifySelection()

    }

    private var timeChangeListener: TimeChangeListener? = null

    fun setDispersionMinute(dispersionMinute: Boolean) {
        // An unchanged flag returns early and keeps the current selection. A change resets both
        // hour and minute to their first entries and reports them.
        if (this.dispersionMinute == dispersionMinute) {
            return
        }
        this.dispersionMinute = dispersionMinute
        updateMinuteList()
        selectedHour = hours[0]
        selectedMinute = minutes[0]
        minuteAdapter.notifyDataSetChanged()
        notifySelection()
    }

    private fun updateMinuteList() {
        minutes.clear()

        if (dispersionMinute) {
            minutes.addAll(Content.getMinsDispersionArray().asList())
        } else {
            minutes.addAll(Content.getMinsArray().asList())
        }
    }

    /**
     * Returns hour then minute; for the selected strings 07 and 30 this yields 7 and 30.
     */
    fun getSelectedTime(): IntArray {
        return intArrayOf(selectedHour.toInt(), selectedMinute.toInt())
    }

    fun setTimeChangeListener(listener: TimeChangeListener) {
        timeChangeListener = listener
    }


    inner class TimeWheelAdapter(context: Context, data: MutableList<String>) : WheelTextAdapter<String>(context, data) {
        override fun bindItem(textView: WheelTextView, item: String) {
            textView.text = item
        }

    }

    fun setCurrentTime(hour: Int, minute: Int) {
        // For hour 7 and minute 5, this stores 07 and 05. notifySelection must find these exact
        // strings in the lists to move the wheels to them.
        selectedHour =  "%02d".format(hour)
        selectedMinute = "%02d".format(minute)

        notifySelection()
    }

    private fun notifySelection() {
        // A value missing from its list gives -1, which falls back to position 0. The stored
        // strings are not changed, so the listener still receives the requested time while the
        // wheel shows the first entry.
        var hourSelection = hours.indexOf(selectedHour)
        var minuteSelection = minutes.indexOf(selectedMinute)

        if (hourSelection < 0) {
            hourSelection = 0
        }

        if (minuteSelection < 0) {
            minuteSelection = 0
        }

        // Listeners are detached while the wheels are moved so the selection does not echo back
        this@TimePickerView.postDelayed({
            findViewById<WheelView>(R.id.wheel_mouth).onItemSelectedListener = null
            findViewById<WheelView>(R.id.wheel_day).onItemSelectedListener = null
            findViewById<WheelView>(R.id.wheel_mouth).setSelection(hourSelection, false)
            findViewById<WheelView>(R.id.wheel_day).setSelection(minuteSelection, false)
            findViewById<WheelView>(R.id.wheel_mouth).onItemSelectedListener = hourSelectedListener
            findViewById<WheelView>(R.id.wheel_day).onItemSelectedListener = minuteSelectedListener
        }, 100)

        // Reported immediately, before the delayed wheel move runs.
        timeChangeListener?.onTimeChanged(selectedHour.toInt(), selectedMinute.toInt())
    }

    // Enlarges the selected item and shrinks its direct neighbours
    private fun updateTextSizes(adapterView: TosAdapterView<*>, itemView: View) {
        (itemView as WheelTextView).setTextSize(25f)
        // The item's tag is parsed as its position and then used as a child index, so only
        // neighbours between 0 and childCount - 1 are resized. For position 0, only child 1
        // shrinks.
        val position = itemView.tag.toString().toInt()
        if (position < adapterView.childCount - 1) {
            (adapterView.getChildAt(position + 1) as WheelTextView).setTextSize(18f)
        }
        if (position > 0) {
            (adapterView.getChildAt(position - 1) as WheelTextView).setTextSize(18f)
        }
    }

}
