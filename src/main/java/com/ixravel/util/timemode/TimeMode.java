/*
 * Mutable holder for one time setting, with month, day, hour-minute, week, period, duration, tag
 * and an enabled flag, read and written through plain accessors.
 */
package com.ixravel.util.timemode;

import com.ixravel.commons.StringUtils;

public class TimeMode {
    private String month;
    private String day;
    private String hm;
    private String week;
    private String period;
    private long duration;
    private String tag;
    private boolean enabled;

    public TimeMode() {
        // The tag starts as StringUtils.EMPTY instead of null. It has a setter but no getter.
        tag = StringUtils.EMPTY;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHm() {
        return hm;
    }

    public void setHm(String hm) {
        this.hm = hm;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // Only month, day and hm appear in the text. The other fields are left out.
        return "TimeMode{month='" + month + ", day='" + day + ", hm='" + hm + "}";
    }

}
