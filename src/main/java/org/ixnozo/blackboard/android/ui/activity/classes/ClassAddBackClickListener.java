/*
 * Back button on the class add screen: it finishes the activity and sets no result of its own.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class ClassAddBackClickListener implements View.OnClickListener {
    private final ClassAddActivity activity;

    ClassAddBackClickListener(ClassAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
