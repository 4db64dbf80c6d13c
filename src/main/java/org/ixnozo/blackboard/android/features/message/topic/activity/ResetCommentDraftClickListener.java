/*
 * Click handler that first reports the tapped view to EventDispatcher.onViewClick, then passes the
 * same view to the activity's resetCommentDraft method.
 */
package org.ixnozo.blackboard.android.features.message.topic.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ResetCommentDraftClickListener implements View.OnClickListener {

    private final ChatSpeechDetailsActivity activity;

    ResetCommentDraftClickListener(ChatSpeechDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        activity.resetCommentDraft(view);
    }
}
