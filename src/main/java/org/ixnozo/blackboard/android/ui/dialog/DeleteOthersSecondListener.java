package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Reports the click to EventDispatcher, then opens the edit reason screen.
 */
final class DeleteOthersSecondListener implements View.OnClickListener {

    private final DeleteOthersDialog dialog;

    DeleteOthersSecondListener(DeleteOthersDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        dialog.onEditReasonClick(view);
    }
}
