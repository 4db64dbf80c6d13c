/*
 * Serializable bag of working-time settings for private chat. It holds an enable flag, one
 * start/end pair, a list of weekday strings, and separate morning and afternoon start/end pairs,
 * all as WorkTime values. The class only stores these values. Every object field is null until
 * set, and any ordering or consistency between the times is left to callers.
 */
package com.ixravel.logic.model;

import java.io.Serializable;
import java.util.List;

public class PrivateChatSetting implements Serializable {

    private boolean enableWokingTime;
    private WorkTime startTime;
    private WorkTime endTime;
    /**
     * Weekdays are held as plain strings with no format check, and the list is null until set.
     */
    private List<String> week;
    private WorkTime amStartTime;
    private WorkTime amEndTime;
    private WorkTime pmStartTime;
    private WorkTime pmEndTime;

    /**
     * Fixing the UID at 1 stops Java serialization from computing one from the class shape. As a
     * result, compatible field changes do not make older serialized instances fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public List<String> getWeek() {
        return week;
    }

    public void setWeek(List<String> week) {
        this.week = week;
    }

    public WorkTime getStartTime() {
        return startTime;
    }

    public void setStartTime(WorkTime startTime) {
        this.startTime = startTime;
    }

    public WorkTime getEndTime() {
        return endTime;
    }

    public void setEndTime(WorkTime endTime) {
        this.endTime = endTime;
    }

    public boolean isEnableWokingTime() {
        return enableWokingTime;
    }

    public void setEnableWokingTime(boolean enableWokingTime) {
        this.enableWokingTime = enableWokingTime;
    }

    public WorkTime getAmStartTime() {
        return amStartTime;
    }

    public void setAmStartTime(WorkTime amStartTime) {
        this.amStartTime = amStartTime;
    }

    public WorkTime getAmEndTime() {
        return amEndTime;
    }

    public void setAmEndTime(WorkTime amEndTime) {
        this.amEndTime = amEndTime;
    }

    public WorkTime getPmStartTime() {
        return pmStartTime;
    }

    public void setPmStartTime(WorkTime pmStartTime) {
        this.pmStartTime = pmStartTime;
    }

    public WorkTime getPmEndTime() {
        return pmEndTime;
    }

    public void setPmEndTime(WorkTime pmEndTime) {
        this.pmEndTime = pmEndTime;
    }
}
