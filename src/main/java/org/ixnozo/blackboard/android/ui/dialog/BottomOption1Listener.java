/*
 * Forwards each click on BottomOptionsDialog's first option view to its onOption1Click, after
 * first reporting the click through EventDispatcher.onViewClick.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class BottomOption1Listener implements View.OnClickListener {

    private final BottomOptionsDialog dialog;

    BottomOption1Listener(BottomOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        dialog.onOption1Click(view);
    }
}
