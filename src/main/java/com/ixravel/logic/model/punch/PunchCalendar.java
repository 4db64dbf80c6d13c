package com.ixravel.logic.model.punch;

import java.io.Serializable;
import java.util.List;

/**
 * A member's punch calendar: how many days were punched and the tasks by day.
 */
public class PunchCalendar implements Serializable {

    private int totalDays;
    private List<PunchTask> calendarList;

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public List<PunchTask> getCalendarList() {
        return calendarList;
    }

    public void setCalendarList(List<PunchTask> calendarList) {
        this.calendarList = calendarList;
    }
}
