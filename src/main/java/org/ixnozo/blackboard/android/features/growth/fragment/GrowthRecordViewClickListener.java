/*
 * Passes each click to EventDispatcher first and then to the fragment's showSendDialog, so the
 * dispatcher sees the click before the dialog opens.
 */
package org.ixnozo.blackboard.android.features.growth.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class GrowthRecordViewClickListener implements View.OnClickListener {
    private final GrowthRecordFragment fragment;

    GrowthRecordViewClickListener(GrowthRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.showSendDialog(view);
    }
}
