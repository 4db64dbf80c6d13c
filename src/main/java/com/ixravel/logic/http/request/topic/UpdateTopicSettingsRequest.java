/*
 * Holds the settings to change for one topic and one message. The two ids are fixed at
 * construction, while each optional setting sits in a boxed field that stays null until its setter
 * runs. The getters turn an unset value into false or 0, so a reader cannot tell an unset flag
 * from one set to false.
 */
package com.ixravel.logic.http.request.topic;

import com.ixravel.logic.http.request.AbstractRequest;

public class UpdateTopicSettingsRequest extends AbstractRequest {

    private String topicId;

    private String messageId;

    /**
     * Null means the setting was never given, and isOpen then reports false. The same holds for
     * available and doNotDisturb, and expireTime reads 0 when unset.
     */
    private Boolean open;

    private Boolean available;

    private Long expireTime;

    private Boolean doNotDisturb;

    public UpdateTopicSettingsRequest(String topicId, String messageId) {
        this.topicId = topicId;
        this.messageId = messageId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getMessageId() {
        return messageId;
    }

    public boolean isOpen() {
        return open == null ? false : open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isAvailable() {
        return available == null ? false : available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public long getExpireTime() {
        return expireTime == null ? 0 : expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isDoNotDisturb() {
        return doNotDisturb == null ? false : doNotDisturb;
    }

    public void setDoNotDisturb(boolean doNotDisturb) {
        this.doNotDisturb = doNotDisturb;
    }
}
