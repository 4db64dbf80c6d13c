/*
 * Holds one like: the liking user's id and a createTime kept as a long. Both are set through
 * setters, with userId null and createTime 0 until then.
 */
package com.ixravel.logic.model.notice;

import java.io.Serializable;

/**
 * A user who liked something, and when.
 */
public class CommonPraiseUser implements Serializable {

    private String userId;
    private long createTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
