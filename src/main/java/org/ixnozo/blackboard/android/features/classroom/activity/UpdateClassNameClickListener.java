/*
 * Reports a view click to EventDispatcher, then calls the update class name activity's
 * onConfirmClick, which validates the entered name and returns it.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class UpdateClassNameClickListener implements View.OnClickListener {

    private final UpdateClassNameActivity activity;

    UpdateClassNameClickListener(UpdateClassNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onConfirmClick(v);
    }
}
