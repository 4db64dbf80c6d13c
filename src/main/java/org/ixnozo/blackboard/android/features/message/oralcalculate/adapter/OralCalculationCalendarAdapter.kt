/*
 * Lists OralCalculationCalendar entries in a RecyclerView, one inflated calendar row each, with a
 * shared ItemClickListener. setCalendars copies the given entries into the adapter's own list and
 * redraws it. The listener is passed into each CalendarViewHolder when that holder is created, so
 * changing it later does not reach rows already built.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.oralcalculation.OralCalculationCalendar
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.CalendarViewHolder

class OralCalculationCalendarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: ItemClickListener<OralCalculationCalendar>? = null

    private val dataList = ArrayList<OralCalculationCalendar>()

    fun setListener(listener: ItemClickListener<OralCalculationCalendar>?) {
        this.listener = listener
    }

    fun setCalendars(list: List<OralCalculationCalendar>) {
        // An empty list keeps the calendars already shown
        if (list.isNotEmpty()) {
            dataList.clear()
            dataList.addAll(list)
        }
        // The redraw still runs for an empty list, so the rows are rebound with the unchanged
        // entries.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_punch_card_calendar, parent, false)
        return CalendarViewHolder(view, listener)
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever makes CalendarViewHolder.
        val viewHolder = holder as CalendarViewHolder
        viewHolder.bind(dataList[position])
    }

}
