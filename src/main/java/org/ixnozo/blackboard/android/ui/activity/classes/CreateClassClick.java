/*
 * Opens the class creation screen from the class list, with no extras attached to the intent.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

class CreateClassClick implements View.OnClickListener {
    private final ClassListActivity activity;

    CreateClassClick(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ClassAddActivity.class));
    }
}
