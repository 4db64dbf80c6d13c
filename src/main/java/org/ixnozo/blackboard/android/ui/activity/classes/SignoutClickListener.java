/*
 * Opens the quit-class screen for the card's classroom under the extra key classroom. It uses
 * startActivityForResult with request code 0 so the card can react when the quit screen returns.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** Applies to leave the class. */
class SignoutClickListener implements View.OnClickListener {
    private final MyClassCardActivity activity;

    SignoutClickListener(MyClassCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ClassQuitActivity.class);
        intent.putExtra("classroom", activity.classroom);
        activity.startActivityForResult(intent, 0);
    }
}
