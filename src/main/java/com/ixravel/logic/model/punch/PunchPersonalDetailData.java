/*
 * Holds one person's punch summary: punched and unpunched day counts, the total number of punches
 * and the punch calendar. These are plain fields set from outside, and nothing here checks that
 * the counts agree with each other or with the calendar.
 */
package com.ixravel.logic.model.punch;

public class PunchPersonalDetailData {
    private int punchedDays;      //已打卡天数
    private int unPunchedDays;//未打卡天数
    private int totalPunchCount;//共打卡次数
    private PunchCalendar punchCalendar;  //打卡日历


    public int getPunchedDays() {
        return punchedDays;
    }

    public void setPunchedDays(int punchedDays) {
        this.punchedDays = punchedDays;
    }

    public int getUnPunchedDays() {
        return unPunchedDays;
    }

    public void setUnPunchedDays(int unPunchedDays) {
        this.unPunchedDays = unPunchedDays;
    }

    public int getTotalPunchCount() {
        return totalPunchCount;
    }

    public void setTotalPunchCount(int totalPunchCount) {
        this.totalPunchCount = totalPunchCount;
    }

    public PunchCalendar getPunchCalendar() {
        return punchCalendar;
    }

    public void setPunchCalendar(PunchCalendar punchCalendar) {
        this.punchCalendar = punchCalendar;
    }

}
