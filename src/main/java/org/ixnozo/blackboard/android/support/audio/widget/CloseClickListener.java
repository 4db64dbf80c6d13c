/*
 * Reports a close-icon click to EventDispatcher, then hands it to the owning bar's onCloseClicked,
 * in the same order the bar uses for its own clicks.
 */
package org.ixnozo.blackboard.android.support.audio.widget;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class CloseClickListener implements View.OnClickListener {
    private final AddUiPlayBottomView owner;

    CloseClickListener(final AddUiPlayBottomView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        EventDispatcher.onViewClick(v);
        owner.onCloseClicked(v);
    }
}
