/*
 * Closes the name-or-school editing screen without saving, because the tap only finishes the
 * activity and sends no request.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class EditBackClickListener implements View.OnClickListener {
    private final UpdatePersonaldateActivity activity;

    EditBackClickListener(UpdatePersonaldateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
