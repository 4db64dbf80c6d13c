/*
 * Handles the Delete entry of a comment's action menu. It reports the click, then passes the bound
 * comment to deleteComment, which picks local removal, a presenter call or a dialog.
 */
package org.ixnozo.blackboard.android.ui.widget.growth;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Comment;

final class DeleteClickListener implements View.OnClickListener {

    private final GrowthReplyView replyView;
    private final Comment comment;

    DeleteClickListener(GrowthReplyView replyView, Comment comment) {
        this.replyView = replyView;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);

        replyView.deleteComment(comment, v);
    }
}
