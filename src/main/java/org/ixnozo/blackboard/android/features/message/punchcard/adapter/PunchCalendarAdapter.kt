/*
 * Backs a calendar grid in which each cell is a PunchDayViewHolder bound to one PunchCalendarData.
 * setDays stores two display flags and replaces the day list, and every bind passes those same two
 * flags to the holder. The click callback is given to each holder when it is created, so set it
 * before the list first creates its views, or those holders keep the old callback.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchCalendarData
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.PunchDayViewHolder

/**
 * Holds the days as Any, but onBindViewHolder casts each one to PunchCalendarData, so only that
 * type may be stored.
 */
class PunchCalendarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    private var dayClickCallback: ItemClickListener<PunchCalendarData>? = null
    
    private val days = arrayListOf<Any>()
    
    private var calendarEnabled: Boolean = false
    private var selectable: Boolean = false
    
    fun setDayClickCallback(callback: ItemClickListener<PunchCalendarData>?) {
        this.dayClickCallback = callback
    }
    
    /**
     * Always stores both flags and refreshes the whole list. An empty list leaves the previous
     * days in place, so calling setDays with an empty list changes only the flags.
     */
    fun setDays(list: List<PunchCalendarData>, calendarEnabled: Boolean, selectable: Boolean) {
        this.calendarEnabled = calendarEnabled
        this.selectable = selectable
        
        if (list.isNotEmpty()) {
            days.clear()
            days.addAll(list)
        }
        
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PunchDayViewHolder(
        LayoutInflater.from(parent.context).inflate(
        R.layout.item_punch_card_calendar,
        parent ,
        false), dayClickCallback)
    }
    
    override fun getItemCount(): Int {
        return days.size
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PunchDayViewHolder).bind(days[position] as PunchCalendarData, calendarEnabled, selectable)
    }
}
