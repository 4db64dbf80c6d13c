/*
 * Forwards each click on BottomOptionsDialog's second option view to its onOption2Click, after
 * first reporting the click through EventDispatcher.onViewClick.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class BottomOption2Listener implements View.OnClickListener {

    private final BottomOptionsDialog dialog;

    BottomOption2Listener(BottomOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        dialog.onOption2Click(view);
    }
}
