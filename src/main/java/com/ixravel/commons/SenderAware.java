package com.ixravel.commons;

import com.ixravel.logic.model.User;

/**
 * 发送人标记接口，为某个对象标记发送人信息
 *
 */
public interface SenderAware {

    /**
     * 获取发送人ID
     * @return 发送人ID
     */
    String getSenderId();

    /**
     * 设置发送人的身份信息
     *
     * @param sender 发送人身份信息
     */
    void setSender(User sender);
}
