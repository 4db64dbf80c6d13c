/*
 * Forwards list item clicks with unchanged arguments to GrowthReplyActivity.onReplyItemClick,
 * after reporting them to EventDispatcher with this listener passed as the source.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ReplyItemClickListener implements AdapterView.OnItemClickListener {

    private final GrowthReplyActivity activity;

    ReplyItemClickListener(GrowthReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);

        this.activity.onReplyItemClick(parent, view, position, id);
    }
}
