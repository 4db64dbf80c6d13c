/*
 * Forwards the save tap on the name-or-school editor to the activity's saveChanges; the listener
 * does nothing else.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    private final UpdatePersonaldateActivity activity;

    SaveClickListener(UpdatePersonaldateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveChanges();
    }
}
