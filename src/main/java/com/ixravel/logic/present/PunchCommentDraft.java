/*
 * Punch comment draft whose score marks the constructor used: 1 for a user or comment-data draft,
 * -1 for a reply draft.
 */
package com.ixravel.logic.present;

import com.ixravel.logic.model.User;
import com.ixravel.logic.model.punch.CommentData;

public class PunchCommentDraft {

    /**
     * Each constructor moves this once from 0, so it ends at 1 or -1.
     */
    private int score = 0;
    private String commentId;
    private String content;
    private User user;
    private CommentData commentData;
    private String reply;


    public PunchCommentDraft(String commentId, String content, User user) {
        this.commentId = commentId;
        this.content = content;
        this.user = user;
        score += 1;
    }

    public PunchCommentDraft(String commentId,String content,CommentData commentData){
        this.commentId = commentId;
        this.content = content;
        this.commentData = commentData;
        score += 1;
    }

    public PunchCommentDraft(String commentId, String content, String reply) {
        this.commentId = commentId;
        this.content = content;
        this.reply = reply;
        // Only the reply is set here, so getUser() and getCommentData() return null for reply
        // drafts.
        score -= 1;
    }

    public String getContent() {
        return content;
    }

    public CommentData getCommentData() {
        return commentData;
    }

    public User getUser() {
        return user;
    }

    public String getReply() {
        return reply;
    }

    public int getScore() {
        return score;
    }

    public String getCommentId() {
        return commentId;
    }
}
