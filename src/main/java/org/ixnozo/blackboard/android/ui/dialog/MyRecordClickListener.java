/*
 * Reports each click to EventDispatcher.onViewClick, then calls FilterDialog.onMyRecordClick to
 * select the only-mine filter.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class MyRecordClickListener implements View.OnClickListener {
    private final FilterDialog dialog;

    MyRecordClickListener(FilterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        dialog.onMyRecordClick(v);
    }
}
