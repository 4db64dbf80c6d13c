/*
 * Serializable holder pairing a HomeworkCommentCell with the sender and the replied-to user, both
 * given as plain strings.
 */
package com.ixravel.logic.http.response;

import com.ixravel.logic.model.HomeworkCommentCell;

import java.io.Serializable;

public class HomeworkComment implements Serializable {

    private HomeworkCommentCell comment;
    private String            sender;
    private String            beReplyUser;

    /**
     * Leaves all three fields null; the three-argument constructor or the setters fill them.
     */
    public HomeworkComment() {}

    /**
     * Stores the three references as given, with no checks, so null arguments are kept.
     */
    public HomeworkComment(HomeworkCommentCell comment, String sender, String beReplyUser) {
        this.comment = comment;
        this.sender = sender;
        this.beReplyUser = beReplyUser;
    }

    public HomeworkCommentCell getComment() {
        return comment;
    }

    public void setComment(HomeworkCommentCell comment) {
        this.comment = comment;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getBeReplyUser() {
        return beReplyUser;
    }

    public void setBeReplyUser(String beReplyUser) {
        this.beReplyUser = beReplyUser;
    }
}
