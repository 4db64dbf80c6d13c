package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Reports the click to EventDispatcher, then runs the primary action.
 */
final class DeleteOthersFirstListener implements View.OnClickListener {

    private final DeleteOthersDialog dialog;

    DeleteOthersFirstListener(DeleteOthersDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        dialog.onPrimaryClick(view);
    }
}
