/*
 * Describes one day in a punch schedule: the task id, the date, whether that day was punched,
 * whether it needs replenishing, and how many families received or completed it. PunchTaskParser
 * builds these for PunchTaskResponse.
 */
package com.ixravel.logic.model.punch;

public class PunchTask {
    private String taskId;
    /**
     * 打卡日期
     */
    private long date;
    /**
     * 对应日期是否打卡
     */
    private boolean isPunch;
    /**
     * 该天是否需要补发
     */
    private boolean isReplenish;
    /**
     * 已接收打卡记录的家庭
     */
    private int receiveFamilies;
    /**
     * 已完成家庭数
     */
    private int completedFamilies;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Reads isPunch; the accessor uses the get prefix, unlike isReplenish below, which matters
     * when looking it up by name.
     */
    public boolean getPunch() {
        return isPunch;
    }

    public void setPunch(boolean punch) {
        isPunch = punch;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getReceiveFamilies() {
        return receiveFamilies;
    }

    public void setReceiveFamilies(int receiveFamilies) {
        this.receiveFamilies = receiveFamilies;
    }

    public int getCompletedFamilies() {
        return completedFamilies;
    }

    public void setCompletedFamilies(int completedFamilies) {
        this.completedFamilies = completedFamilies;
    }

    public boolean isReplenish() {
        return isReplenish;
    }

    public void setReplenish(boolean replenish) {
        isReplenish = replenish;
    }
}
