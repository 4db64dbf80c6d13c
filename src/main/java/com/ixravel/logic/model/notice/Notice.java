package com.ixravel.logic.model.notice;

import com.ixravel.logic.http.response.MessageContent;
import com.ixravel.logic.model.MessageReceiver;

import org.json.JSONObject;

import java.util.List;

/**
 * A notice: the message content, who receives it, the template it was written from and whether
 * its files were uploaded already.
 */
public class Notice extends MessageContent {

    private List<MessageReceiver> messageReceiver;
    private String templateId;
    private boolean fileUpload;

    public static Notice from(JSONObject json) {
        Notice notice = new Notice();
        notice.fill(json);
        return notice;
    }

    public List<MessageReceiver> getMessageReceiver() {
        return messageReceiver;
    }

    public void setMessageReceiver(List<MessageReceiver> messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setFileUpload(boolean fileUpload) {
        this.fileUpload = fileUpload;
    }
}
