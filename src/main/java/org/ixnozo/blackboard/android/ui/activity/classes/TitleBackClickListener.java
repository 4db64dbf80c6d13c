/*
 * Back button on the class card title bar: finishes the activity and returns to the screen below
 * it.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class TitleBackClickListener implements View.OnClickListener {
    private final MyClassCardActivity activity;

    TitleBackClickListener(MyClassCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
