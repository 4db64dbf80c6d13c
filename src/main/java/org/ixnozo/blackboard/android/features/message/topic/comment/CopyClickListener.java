/*
 * Click handler for the copy menu entry: it reports the click to EventDispatcher, then asks
 * CommentActions.copyContent to put the stored comment's text on the clipboard.
 */
package org.ixnozo.blackboard.android.features.message.topic.comment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Comment;

final class CopyClickListener implements View.OnClickListener {
    private final Comment comment;

    CopyClickListener(Comment comment) {
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        CommentActions.copyContent(comment, v);
    }
}
