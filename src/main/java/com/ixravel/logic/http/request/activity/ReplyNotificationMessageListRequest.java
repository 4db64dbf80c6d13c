package com.ixravel.logic.http.request.activity;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Asks for the next page of replies to the user's growth records: those older than createTime,
 * optionally only of one activity.
 */
public class ReplyNotificationMessageListRequest extends AbstractRequest {

    private long createTime;
    private String activityId;

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
