/*
 * Click handler for the delete menu item: reports the click to the event dispatcher, then asks the
 * owning options dialog to delete its current comment.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class DeleteClickListener implements View.OnClickListener {

    private final CommentOptionsDialog owner;

    DeleteClickListener(CommentOptionsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        owner.deleteComment(v);
    }
}
