/*
 * Forwards each click to EditReasonActivity.onCommitClick, reporting the clicked view to
 * EventDispatcher first so the dispatcher sees it before the activity acts.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class EditReasonClickListener implements View.OnClickListener {

    private final EditReasonActivity activity;

    EditReasonClickListener(EditReasonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);

        this.activity.onCommitClick(v);
    }
}
