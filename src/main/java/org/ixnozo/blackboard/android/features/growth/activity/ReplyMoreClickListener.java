/*
 * Forwards footer clicks to GrowthReplyActivity.onShowMoreClick, reporting the clicked view to
 * EventDispatcher first so the dispatcher sees it beforehand.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ReplyMoreClickListener implements View.OnClickListener {

    private final GrowthReplyActivity activity;

    ReplyMoreClickListener(GrowthReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);

        this.activity.onShowMoreClick(v);
    }
}
