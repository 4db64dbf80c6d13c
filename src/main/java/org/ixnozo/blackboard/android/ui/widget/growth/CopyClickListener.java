/*
 * Handles the Copy entry of a comment's action menu. It reports the click to EventDispatcher, then
 * has the owning GrowthReplyView copy the bound comment's text.
 */
package org.ixnozo.blackboard.android.ui.widget.growth;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Comment;

final class CopyClickListener implements View.OnClickListener {

    private final GrowthReplyView replyView;
    private final Comment comment;

    CopyClickListener(GrowthReplyView replyView, Comment comment) {
        this.replyView = replyView;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);

        replyView.copyComment(comment, v);
    }
}
