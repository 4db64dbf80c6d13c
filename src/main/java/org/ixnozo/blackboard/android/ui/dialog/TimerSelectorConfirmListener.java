/*
 * Click listener for a TimerSelectorViewDialog. It reports the click to EventDispatcher and then
 * passes the view to the dialog's onCancelClick.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class TimerSelectorConfirmListener implements View.OnClickListener {

    private final TimerSelectorViewDialog dialog;

    TimerSelectorConfirmListener(TimerSelectorViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        dialog.onCancelClick(v);
    }
}
