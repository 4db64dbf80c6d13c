/*
 * Click handler for the copy menu item: reports the click to the event dispatcher, then copies the
 * text of the comment given at construction.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.punch.CommentData;

final class CopyClickListener implements View.OnClickListener {

    private final CommentData comment;

    CopyClickListener(CommentData comment) {
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        CommentOptionsDialog.copyComment(comment, v);
    }
}
