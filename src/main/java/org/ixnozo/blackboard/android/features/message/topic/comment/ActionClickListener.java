/*
 * Click handler for the delete menu entry: it reports the click to EventDispatcher first, then
 * hands the stored flag, comment and clicked view back to CommentActions.onActionClick, which
 * picks the delete or reply callback.
 */
package org.ixnozo.blackboard.android.features.message.topic.comment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Comment;

final class ActionClickListener implements View.OnClickListener {
    private final CommentActions commentActions;
    private final boolean isOwnComment;
    private final Comment comment;

    ActionClickListener(CommentActions commentActions, boolean isOwnComment, Comment comment) {
        this.commentActions = commentActions;
        this.isOwnComment = isOwnComment;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        commentActions.onActionClick(isOwnComment, comment, v);
    }
}
