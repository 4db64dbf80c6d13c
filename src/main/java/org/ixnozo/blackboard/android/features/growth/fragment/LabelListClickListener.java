/*
 * Passes each click to EventDispatcher first and then to the fragment's onCreateLabelClick, so the
 * dispatcher sees the click before the fragment handles it.
 */
package org.ixnozo.blackboard.android.features.growth.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class LabelListClickListener implements View.OnClickListener {
    private final LabelListFragment fragment;

    LabelListClickListener(LabelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.onCreateLabelClick(view);
    }
}
