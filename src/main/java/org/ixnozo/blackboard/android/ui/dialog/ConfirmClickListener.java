/*
 * Holds the listener given to FilterDialog.setOnConfirmListener; each click is reported to
 * EventDispatcher.onViewClick, then FilterDialog.onConfirmClick tags the view with the chosen
 * filter, runs that listener and dismisses.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ConfirmClickListener implements View.OnClickListener {
    private final FilterDialog dialog;
    private final View.OnClickListener l;

    ConfirmClickListener(FilterDialog dialog, View.OnClickListener l) {
        this.dialog = dialog;
        this.l = l;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        dialog.onConfirmClick(this.l, v);
    }
}
