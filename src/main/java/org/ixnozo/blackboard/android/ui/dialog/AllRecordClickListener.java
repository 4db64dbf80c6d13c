/*
 * Reports each click to EventDispatcher.onViewClick, then calls FilterDialog.onAllRecordClick,
 * which selects the all-records filter in the dialog.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AllRecordClickListener implements View.OnClickListener {
    private final FilterDialog dialog;

    AllRecordClickListener(FilterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        dialog.onAllRecordClick(v);
    }
}
