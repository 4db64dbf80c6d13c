/*
 * Carries one comment as a bean with no logic of its own. Strings start empty and images starts as
 * an empty list, while author, target and audio stay null until set.
 */
package com.ixravel.logic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a message: author, optional target user (a reply), text, voice and images.
 */
public class Comment implements Serializable {

    private String id = "";
    /**
     * Null until setAuthor is called; nothing here requires an author.
     */
    private User author;
    /**
     * Stays null unless set, so readers must check it before use.
     */
    private User target;
    private String content = "";
    private String messageId = "";
    private String messageCreateBy = "";
    /**
     * 0 when never set.
     */
    private long createTime;
    /**
     * The setter is named setIsHeader, not setHeader, which matters to any code that finds
     * properties by method name.
     */
    private boolean isHeader;
    private Audio audio;
    /**
     * Starts empty, but setImages stores whatever it is given, null included, so a null check is
     * still needed after a set.
     */
    private List<Image> images = new ArrayList<>();
    private String targetComment = "";
    private String type = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public User getTarget() {
        return target;
    }

    public void setTarget(User target) {
        this.target = target;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageCreateBy() {
        return messageCreateBy;
    }

    public void setMessageCreateBy(String messageCreateBy) {
        this.messageCreateBy = messageCreateBy;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
     * list show up here.
     */
    public void setImages(List<Image> images) {
        this.images = images;
    }

    public String getTargetComment() {
        return targetComment;
    }

    public void setTargetComment(String targetComment) {
        this.targetComment = targetComment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
