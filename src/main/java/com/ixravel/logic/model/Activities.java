package com.ixravel.logic.model;

public class Activities extends Topic {

    private boolean expired;	//活动是否过期
    private boolean participate; //用户是否参加该活动

    private String tag;
    private int resultNumber;

    /**
     * Computed from the expire time on every call (0 or less: no end time, never expired); the
     * expired field written by setExpired is never read here.
     */
    public boolean isExpired() {
        return getExpireTime() > 0 && System.currentTimeMillis() > getExpireTime();
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isParticipate() {
        return participate;
    }

    public void setParticipate(boolean participate) {
        this.participate = participate;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getResultNumber() {
        return resultNumber;
    }

    public void setResultNumber(int resultNumber) {
        this.resultNumber = resultNumber;
    }
}
