/*
 * Bundles one punch-result comment with the user who posted it and the user it replies to, so a
 * comment can be shown with both people without another lookup; PunchResult keeps a list of these.
 */
package com.ixravel.logic.model.punch;

import com.ixravel.logic.model.User;

import java.io.Serializable;

public class CommentData implements Serializable {
    private PunchResultComment comment;
    private User sender;     //留言人信息
    private User beReplyUser;    //被回复的人信息

    public CommentData() {
    }

    /**
     * Stores the three references exactly as given, with no null checks, so any of them may be
     * null and callers must allow for that.
     */
    public CommentData(PunchResultComment comment, User sender, User beReplyUser) {
        this.comment = comment;
        this.sender = sender;
        this.beReplyUser = beReplyUser;
    }

    public PunchResultComment getComment() {
        return comment;
    }

    public void setComment(PunchResultComment comment) {
        this.comment = comment;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public User getBeReplyUser() {
        return beReplyUser;
    }

    public void setBeReplyUser(User beReplyUser) {
        this.beReplyUser = beReplyUser;
    }


}
