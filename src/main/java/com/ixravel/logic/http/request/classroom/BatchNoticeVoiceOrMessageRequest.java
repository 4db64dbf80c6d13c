/*
 * Request to notify a batch of class members about one message, with flags for a voice notice, SMS
 * and a private message. validate() requires the member list and the message id.
 */
package com.ixravel.logic.http.request.classroom;

import com.ixravel.commons.Preconditions;
import com.ixravel.logic.http.request.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

public class BatchNoticeVoiceOrMessageRequest extends AbstractRequest {
    /**
     * Starts as an empty list, so the not-null check in validate() fails only after
     * setUserIds(null). An empty list passes.
     */
    private List<String> userIds = new ArrayList<>();
    private boolean noticeVoice;
    private boolean sms;
    /**
     * Boxed and left null until setPrivateMessage is called, so an unset flag stays null rather
     * than false.
     */
    private Boolean isPrivateMessage;
    private String messageId;

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public boolean isNoticeVoice() {
        return noticeVoice;
    }

    public void setNoticeVoice(boolean noticeVoice) {
        this.noticeVoice = noticeVoice;
    }

    public boolean isSms() {
        return sms;
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    /**
     * 获取消息id
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * 设置消息id
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * 是否为私信
     */
    public void setPrivateMessage(boolean privateMessage) {
        isPrivateMessage = privateMessage;
    }

    @Override
    public void validate() throws IllegalArgumentException {
        // Only nullness is checked, so an empty userIds list or an empty messageId still passes.
        Preconditions.checkNotNull((Object) getUserIds(), "必须提供班级成员");
        Preconditions.checkNotNull((Object) getMessageId(), "必须提供消息id");
    }

}
