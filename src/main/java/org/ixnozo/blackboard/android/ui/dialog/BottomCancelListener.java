/*
 * Forwards each click on BottomOptionsDialog's cancel view to its onCancelClick, after first
 * reporting the click through EventDispatcher.onViewClick.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class BottomCancelListener implements View.OnClickListener {

    private final BottomOptionsDialog dialog;

    BottomCancelListener(BottomOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        dialog.onCancelClick(view);
    }
}
