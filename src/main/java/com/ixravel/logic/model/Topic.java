/*
 * A topic message that extends MessageContent with per-topic state: availability, mute, open or
 * closed, expiry, unread counts, manager, members and the classrooms users belong to. fill copies
 * these from a JSON object through SafeJson and the shared list and user parsers. It then hands
 * the same object to MessageContentParser.fillMessageContent to populate the inherited message
 * fields. The remaining fields are left to their setters, because fill does not read them.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.packet.parser.MessageContentParser;
import com.ixravel.logic.http.packet.parser.UserClassroomPairParser;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.http.response.MessageContent;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Topic extends MessageContent {
    /**
     * Starts as true for a Topic built in code, but fill replaces it with false whenever the JSON
     * lacks "available"; open behaves the same way.
     */
    protected boolean available = true;
    private boolean doNotDisturb;
    private int noticeMessageUnread;
    private List<UserClassroomPair> userOfClassrooms;
    private String templateId;
    private boolean isShowTeacher;
    private boolean open = true;
    private long expireTime;
    private List<MessageReceiver> messageReceiver;
    private boolean fileUpload;
    private int unread;

    /**
     * Initialised to an immutable empty list, so getMembers is non-null before fill runs; code
     * must not add to it until a real list is set.
     */
    private List<User> members = Collections.emptyList();
    private User manager;

    public List<MessageReceiver> getMessageReceiver() {
        return messageReceiver;
    }

    public void setMessageReceiver(List<MessageReceiver> messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    public boolean getFileUpload() {
        return fileUpload;
    }

    public void setFileUpload(boolean fileUpload) {
        this.fileUpload = fileUpload;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    public User getManager() {
        return manager;
    }

    public void setManager(User manager) {
        this.manager = manager;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }


    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isDoNotDisturb() {
        return doNotDisturb;
    }

    public void setDoNotDisturb(boolean doNotDisturb) {
        this.doNotDisturb = doNotDisturb;
    }

    public int getNoticeMessageUnread() {
        return noticeMessageUnread;
    }

    public void setNoticeMessageUnread(int noticeMessageUnread) {
        this.noticeMessageUnread = noticeMessageUnread;
    }

    public List<UserClassroomPair> getUserOfClassrooms() {
        return userOfClassrooms;
    }

    public void setUserOfClassrooms(List<UserClassroomPair> userOfClassrooms) {
        this.userOfClassrooms = userOfClassrooms;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public boolean isShowTeacher() {
        return isShowTeacher;
    }

    public void setShowTeacher(boolean showTeacher) {
        isShowTeacher = showTeacher;
    }

    @Override
    public void fill(JSONObject object) {
        // Each boolean key defaults to false when missing. A filled topic with no "open" key is
        // therefore closed, even though a fresh Topic starts open.
        setShowTeacher(SafeJson.optBoolean(object, "isShowTeacher", false));
        setAvailable(SafeJson.optBoolean(object, "available", false));
        setDoNotDisturb(SafeJson.optBoolean(object, "doNotDisturb", false));
        setOpen(SafeJson.optBoolean(object, "open", false));
        setExpireTime(SafeJson.optLong2(object, "expireTime", 0L));
        // The manager is written only when the key is present. Refilling from JSON without
        // "manager" keeps any manager set earlier, whereas members and userOfClassrooms are
        // replaced on every fill.
        if (SafeJson.hasKey(object, "manager")) {
            setManager(UserParser.parse(SafeJson.optJsonObject(object, "manager")));
        }
        setMembers(ListParser.parse(SafeJson.optJsonArray(object, "members"), UserParser::parse));
        setUserOfClassrooms(ListParser.parse(SafeJson.optJsonArray(object, "userOfClassrooms"), UserClassroomPairParser::parse));
        setUnread(SafeJson.optInt2(object, "unread", 0));
        setNoticeMessageUnread(SafeJson.optInt2(object, "noticeMessageUnread", 0));
        // This runs after the topic-specific setters, so if it writes any of the same properties,
        // its values are the ones kept.
        MessageContentParser.fillMessageContent(this, object);
    }

}
