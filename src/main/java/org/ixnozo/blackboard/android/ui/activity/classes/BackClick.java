/*
 * Back handler shared by two screens. It keeps only the Activity it needs and finishes it on
 * click.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.app.Activity;
import android.view.View;

/** Back: closes the screen. */
class BackClick implements View.OnClickListener {
    private final Activity activity;

    BackClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    BackClick(MemberApplyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
