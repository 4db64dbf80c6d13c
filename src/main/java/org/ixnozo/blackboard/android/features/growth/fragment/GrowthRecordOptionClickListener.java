/*
 * Passes each click to EventDispatcher first and then to the fragment's onReplyClick, so the
 * dispatcher sees the click before the fragment acts on it.
 */
package org.ixnozo.blackboard.android.features.growth.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class GrowthRecordOptionClickListener implements View.OnClickListener {
    private final GrowthRecordFragment fragment;

    GrowthRecordOptionClickListener(GrowthRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.onReplyClick(view);
    }
}
