package org.ixnozo.blackboard.android.ui.view;

import android.view.View;

/**
 * Records again: the recording so far is thrown away and the record button comes back.
 */
class RestartClickListener implements View.OnClickListener {

    private final DeleteClickListener delete;

    RestartClickListener(AddRecordBottomView view) {
        delete = new DeleteClickListener(view);
    }

    @Override
    public void onClick(View v) {
        delete.onClick(v);
    }
}
