/*
 * Back button on the set-name screen title bar: finishes the activity without checking or saving
 * the typed name.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class TitleBackClickListener2 implements View.OnClickListener {
    private final SetMyNameActivity activity;

    TitleBackClickListener2(SetMyNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
