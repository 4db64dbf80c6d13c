/*
 * Pairs a comment id with a record id in one object that is passed around as a single value and
 * can be changed through its setters.
 */
package org.ixnozo.blackboard.android.model;

public final class CommentEvent {
    private long commentId;
    private long recordId;

    public CommentEvent(long commentId, long recordId) {
        this.commentId = commentId;
        this.recordId = recordId;
    }

    public final long getCommentId() {
        return commentId;
    }

    public final long getRecordId() {
        return recordId;
    }

    public final void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public final void setRecordId(long recordId) {
        this.recordId = recordId;
    }

}
