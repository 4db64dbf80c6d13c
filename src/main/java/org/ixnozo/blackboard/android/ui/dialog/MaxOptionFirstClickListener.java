/*
 * Click listener for a MaxOptionDialog. It reports the click to EventDispatcher and then passes
 * the view to the dialog's onFirstOptionClick.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class MaxOptionFirstClickListener implements View.OnClickListener {

    private final MaxOptionDialog dialog;

    MaxOptionFirstClickListener(MaxOptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        dialog.onFirstOptionClick(v);
    }
}
