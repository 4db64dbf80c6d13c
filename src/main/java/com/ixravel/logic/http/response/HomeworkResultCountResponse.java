/*
 * Holds reminder counters for homework results. From them it derives whether a reminder number
 * should show, whether a reminder can be sent, and which count to display.
 */
package com.ixravel.logic.http.response;

import com.ixravel.logic.model.HomeworkResultModeCount;

import java.util.ArrayList;
import java.util.List;

public class HomeworkResultCountResponse {
    private int                      unNotifyNum;
    /**
     * Starts empty so the derived checks below can call isEmpty() on a fresh instance.
     */
    private List<String>             lastNotifyList = new ArrayList<>();
    private List<HomeworkResultModeCount> counts;

    /**
     * 是否需要显示提醒的数字
     */
    public boolean isNeedRemind() {
        return unNotifyNum != 0 || !lastNotifyList.isEmpty();
    }

    /**
     * 是否可以提醒
     */
    public boolean canRemind() {
        // Net effect: true only when unNotifyNum > 0 and lastNotifyList is empty. For example, (3,
        // []) gives true, (3, [a]) false, (0, []) false, and any negative count false.
        if ((unNotifyNum == 0 && lastNotifyList.isEmpty()))
            return false;

        if (unNotifyNum == 0)
            return false;
        else if (unNotifyNum > 0)
            return lastNotifyList.isEmpty();

        return false;
    }

    public int remindCount() {

        // With (3, []) it returns 3; with (3, [a,b]) canRemind is false, so it returns 2; with (0,
        // []) it returns 0.
        if (canRemind())
            return unNotifyNum;
        else
            return lastNotifyList.size();
    }

    public List<HomeworkResultModeCount> getCounts() {
        return counts;
    }

    public void setCounts(List<HomeworkResultModeCount> counts) {
        this.counts = counts;
    }

    public List<String> getLastNotifyList() {
        return lastNotifyList;
    }

    public void setLastNotifyList(List<String> lastNotifyList) {
        this.lastNotifyList = lastNotifyList;
    }

    public int getUnNotifyNum() {
        return unNotifyNum;
    }

    public void setUnNotifyNum(int unNotifyNum) {
        this.unNotifyNum = unNotifyNum;
    }
}
