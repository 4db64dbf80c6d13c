package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Reports the click to EventDispatcher, then closes the dialog.
 */
final class DeleteOthersThirdListener implements View.OnClickListener {

    private final DeleteOthersDialog dialog;

    DeleteOthersThirdListener(DeleteOthersDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        dialog.onCancelClick(view);
    }
}
