/*
 * List row handler that reports the click to EventDispatcher.onItemClick, then forwards parent,
 * view, position and id to the activity, which opens the tapped notice's detail.
 */
package org.ixnozo.blackboard.android.features.message.topic.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class TopicNoticeItemClickListener implements AdapterView.OnItemClickListener {

    private final TopicNoticeMsgActivity activity;

    TopicNoticeItemClickListener(TopicNoticeMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        activity.onItemClick(parent, view, position, id);
    }
}
