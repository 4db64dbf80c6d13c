/*
 * Back button on the class info screen: it just finishes the activity.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class ClassInfoBackClickListener implements View.OnClickListener {
    private final ClassInfoActivity activity;

    ClassInfoBackClickListener(ClassInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
