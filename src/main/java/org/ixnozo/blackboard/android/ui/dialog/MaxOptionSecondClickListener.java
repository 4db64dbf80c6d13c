/*
 * Click listener for a MaxOptionDialog. It reports the click to EventDispatcher and then passes
 * the view to the dialog's onSecondOptionClick.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class MaxOptionSecondClickListener implements View.OnClickListener {

    private final MaxOptionDialog dialog;

    MaxOptionSecondClickListener(MaxOptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        dialog.onSecondOptionClick(v);
    }
}
