/*
 * Closes the class-created success screen by finishing it, with no result set.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** Back to the class list. */
class BackToListClickListener implements View.OnClickListener {
    private final ClassAddSuccessActivity activity;

    BackToListClickListener(ClassAddSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
