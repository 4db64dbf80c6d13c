/*
 * Footer click handler that reports the view to EventDispatcher.onViewClick, then calls
 * onFooterClick, which requests the next page of notices.
 */
package org.ixnozo.blackboard.android.features.message.topic.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class TopicNoticeFooterClickListener implements View.OnClickListener {

    private final TopicNoticeMsgActivity activity;

    TopicNoticeFooterClickListener(TopicNoticeMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        activity.onFooterClick(view);
    }
}
