/*
 * Back button on the join-class search screen: finishes the activity and returns to the screen
 * that opened it.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class SearchBackListener implements View.OnClickListener {
    private final JoinTheClassActivity activity;

    SearchBackListener(JoinTheClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
