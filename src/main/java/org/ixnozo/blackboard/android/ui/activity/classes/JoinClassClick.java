/*
 * From the class list, opens ClassJoinActivity1 to search for a class. It is not started for a
 * result, so nothing comes back to the list.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

class JoinClassClick implements View.OnClickListener {
    private final ClassListActivity activity;

    JoinClassClick(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ClassJoinActivity1.class));
    }
}
