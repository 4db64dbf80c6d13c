/*
 * Handles clicks on a topic message's comment item: it reports the click to the event dispatcher,
 * then lets the menu handle it.
 */
package org.ixnozo.blackboard.android.ui.dialog.menu;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class CommentClickListener implements View.OnClickListener {

    private final TopicMessageMenu menu;

    CommentClickListener(TopicMessageMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        menu.onCommentClicked(v);
    }
}
