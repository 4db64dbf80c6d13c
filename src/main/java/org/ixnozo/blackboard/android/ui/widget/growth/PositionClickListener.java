/*
 * Handles an audio row's more-actions button. It reports the click to EventDispatcher, then passes
 * the position and comment captured at bind time to dispatchItemClick.
 */
package org.ixnozo.blackboard.android.ui.widget.growth;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Comment;

final class PositionClickListener implements View.OnClickListener {

    private final GrowthReplyView replyView;
    private final int position;
    private final Comment item;

    PositionClickListener(GrowthReplyView replyView, int position, Comment item) {
        this.replyView = replyView;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);

        replyView.dispatchItemClick(position, item, v);
    }
}
