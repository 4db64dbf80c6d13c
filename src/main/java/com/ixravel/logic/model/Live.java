/*
 * Builds a live class from JSON through parse. parse first lets the inherited fill read the shared
 * message fields, then reads the live fields on top. messageReceiver and fileUpload are never read
 * by parse and only change through their setters.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.MessageContent;

import org.json.JSONObject;

import java.util.List;

/**
 * A live class as a message: the content, receivers, teacher, subject, planned start and end, its
 * state (0 not started) and whether a recording exists.
 */
public class Live extends MessageContent {

    private List<MessageReceiver> messageReceiver;
    private String teacherId;
    private String subject;
    private long startTime;
    private long endTime;
    private int status;
    private boolean hasVideo;
    /**
     * Not touched by parse, so a parsed live always has false here until setFileUpload is called;
     * messageReceiver likewise stays null.
     */
    private boolean fileUpload;

    public static Live parse(JSONObject json) {
        Live live = new Live();
        // Reads the shared message fields before the live fields.
        live.fill(json);
        live.teacherId = SafeJson.optStringOrEmpty(json, "teacherId");
        live.subject = SafeJson.optStringOrEmpty(json, "subject");
        // A missing or unreadable time gives 0L, the default passed in.
        live.startTime = SafeJson.optLong2(json, "startTime", 0L);
        live.endTime = SafeJson.optLong2(json, "endTime", 0L);
        // A missing status gives 0, which means not started. So a reply without a status reads as
        // a live that has not begun.
        live.status = SafeJson.optIntOrZero(json, "status");
        // There is no setter for hasVideo, so parse is the only place here that sets it.
        live.hasVideo = SafeJson.optBoolean(json, "hasVideo");
        return live;
    }

    public List<MessageReceiver> getMessageReceiver() {
        return messageReceiver;
    }

    public void setMessageReceiver(List<MessageReceiver> messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public boolean isFileUpload() {
        return fileUpload;
    }

    public void setFileUpload(boolean fileUpload) {
        this.fileUpload = fileUpload;
    }
}
