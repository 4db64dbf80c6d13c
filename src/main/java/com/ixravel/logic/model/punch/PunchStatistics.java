/*
 * Holds the punch statistics for one classroom over a date range. These cover elapsed, remaining
 * and required days, the families grouped as fully punched, punched and not punched, their counts,
 * and whether any punch exists. Every value is a plain field set from outside. The family counts
 * are stored apart from the family lists and nothing keeps them in step, so a caller that sets a
 * list must also set the matching count. PunchFamily describes one family in those lists and
 * returns its first member id through getAvatarUserId.
 */
package com.ixravel.logic.model.punch;

import java.util.List;

public class PunchStatistics {
    /**
     * 起始日期
     */
    private long startTime;
    /**
     * 终止日期
     */
    private long endTime;
    /**
     * 班级ID
     */
    private String classroomId;
    /**
     * 已经过去了的天数
     */
    private int passDays;
    /**
     * 距离打卡结束剩余的天数
     */
    private int remainingDays;
    /**
     * 需要打卡的天数
     */
    private int needPunchDays;
    /**
     * 打卡完成的家庭
     */
    private List<PunchFamily> fullFamilies;
    /**
     * 已经打卡的家庭
     */
    private List<PunchFamily> punchedFamilies;
    /**
     * 未打卡的家庭
     */
    private List<PunchFamily> unPunchFamilies;
    /**
     * 已打卡的家庭个数
     */
    private int punchedFamilyCount;
    /**
     * 未打卡的家庭个数
     */
    private int unPunchFamilyCount;
    /**
     * 是否有打卡记录
     */
    private boolean existPunch;

    /**
     * Stored apart from punchedFamilyCount; neither value is derived from the other or from the
     * family lists.
     */
    private int punchedResultCount;

    public int getPassDays() {
        return passDays;
    }

    public void setPassDays(int passDays) {
        this.passDays = passDays;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    public int getNeedPunchDays() {
        return needPunchDays;
    }

    public void setNeedPunchDays(int needPunchDays) {
        this.needPunchDays = needPunchDays;
    }

    public int getPunchedFamilyCount() {
        return punchedFamilyCount;
    }

    public void setPunchedFamilyCount(int punchedFamilyCount) {
        this.punchedFamilyCount = punchedFamilyCount;
    }

    public int getUnPunchFamilyCount() {
        return unPunchFamilyCount;
    }

    public void setUnPunchFamilyCount(int unPunchFamilyCount) {
        this.unPunchFamilyCount = unPunchFamilyCount;
    }

    public int getPunchedResultCount() {
        return punchedResultCount;
    }

    public void setPunchedResultCount(int punchedResultCount) {
        this.punchedResultCount = punchedResultCount;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public List<PunchFamily> getUnPunchFamilies() {
        return unPunchFamilies;
    }

    public void setUnPunchFamilies(List<PunchFamily> unPunchFamilies) {
        this.unPunchFamilies = unPunchFamilies;
    }

    public List<PunchFamily> getPunchedFamilies() {
        return punchedFamilies;
    }

    public void setPunchedFamilies(List<PunchFamily> punchedFamilies) {
        this.punchedFamilies = punchedFamilies;
    }

    public boolean isExistPunch() {
        return existPunch;
    }

    public void setExistPunch(boolean existPunch) {
        this.existPunch = existPunch;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<PunchFamily> getFullFamilies() {
        return fullFamilies;
    }

    public void setFullFamilies(List<PunchFamily> fullFamilies) {
        this.fullFamilies = fullFamilies;
    }

    /**
     * One family entry holding the child's name, the user ids of the family members, the punched
     * day count and a replenish flag, all set from outside.
     */
    public static class PunchFamily {
        /**
         * 孩子姓名
         */
        private String childName;
        /**
         * 家庭成员ID
         */
        private List<String> familyUserIds;
        /**
         * 打卡天数
         */
        private int punchedDays;
        /**
         * 该天数是否是补卡
         */
        private boolean isReplenish;

        public String getChildName() {
            return childName;
        }

        public void setChildName(String childName) {
            this.childName = childName;
        }

        public int getPunchedDays() {
            return punchedDays;
        }

        public void setPunchedDays(int punchedDays) {
            this.punchedDays = punchedDays;
        }

        public boolean isReplenish() {
            return isReplenish;
        }

        public void setReplenish(boolean replenish) {
            isReplenish = replenish;
        }

        public List<String> getFamilyUserIds() {
            return familyUserIds;
        }

        public void setFamilyUserIds(List<String> familyUserIds) {
            this.familyUserIds = familyUserIds;
        }

        /**
         * Returns the first id in familyUserIds, or an empty string when the list is null or
         * empty, so a missing list never reaches the caller as null. Example: ["u7","u9"] gives
         * "u7"; null gives "".
         */
        public String getAvatarUserId() {
            return familyUserIds == null || familyUserIds.isEmpty() ? "" : familyUserIds.get(0);
        }
    }
}
