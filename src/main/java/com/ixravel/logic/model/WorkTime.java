/*
 * Holds an hour and minute pair as a mutable value. The two-argument constructor routes through
 * setTime, so both fields are written in one call.
 */
package com.ixravel.logic.model;

import java.io.Serializable;

/**
 * A time of day (hour 0-23, minute 0-59).
 */
public class WorkTime implements Serializable {

    private int hour;
    private int minute;

    public WorkTime() {
    }

    public WorkTime(int hour, int minute) {
        setTime(hour, minute);
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * Stores both values as given, so keeping them in range is up to the caller.
     */
    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }
}
