package org.ixnozo.blackboard.android.model;

import android.view.View;

import com.ixravel.logic.model.Comment;

/** A touch on a comment of a topic message: the view, the kind (0 tap, 1 long press) and the comment. */
public class CommentInfo {
    private final View view;
    private final int type;
    private final Comment comment;

    public CommentInfo(View view, int type, Comment comment) {
        this.view = view;
        this.type = type;
        this.comment = comment;
    }

    public View getView() {
        return view;
    }

    public int getType() {
        return type;
    }

    public Comment getComment() {
        return comment;
    }
}
