/*
 * Comment draft tagged with a score that records which constructor built it. The user and
 * activity-comment constructors give a score of 1, while the reply constructor gives -1.
 */
package com.ixravel.logic.present;

import com.ixravel.logic.model.User;
import com.ixravel.logic.model.activity.ActivityRecordComment;

public class CommentDraft2 {

    /**
     * Starts at 0 in every constructor, then moves by exactly one, so only 1 or -1 are ever
     * observed.
     */
    private int score;
    private String commentId;
    private String content;
    private User user;
    private ActivityRecordComment activityComment;
    private String reply;

    public CommentDraft2(String commentId, String content, User user) {
        this.score = 0;
        this.commentId = commentId;
        this.content = content;
        this.user = user;
        ++this.score;
    }

    public CommentDraft2(String commentId, String content, ActivityRecordComment activityComment) {
        this.score = 0;
        this.commentId = commentId;
        this.content = content;
        this.activityComment = activityComment;
        ++this.score;
    }

    public CommentDraft2(String commentId, String content, String reply) {
        this.score = 0;
        this.commentId = commentId;
        this.content = content;
        this.reply = reply;
        // Reply drafts carry -1, letting callers tell them apart from the other two kinds by
        // getScore().
        --this.score;
    }

    public String getCommentId() { return commentId; }

    public int getScore() { return score; }
}
