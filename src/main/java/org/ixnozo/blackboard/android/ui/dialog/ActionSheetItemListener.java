/*
 * Binds one ActionSheetDialog.Item to its row view. Each click is first reported through
 * EventDispatcher.onViewClick, then passed with the clicked view to ActionSheetDialog.onItemClick,
 * which reads the row index from the view's tag.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ActionSheetItemListener implements View.OnClickListener {

    private final ActionSheetDialog dialog;
    private final ActionSheetDialog.Item item;

    ActionSheetItemListener(ActionSheetDialog dialog, ActionSheetDialog.Item item) {
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        dialog.onItemClick(item, view);
    }
}
