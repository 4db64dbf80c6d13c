/*
 * Opens the shared name-or-school editor in school mode with the texts currently shown on the
 * profile screen.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.view.View;

/** Edits the school (the name is kept). */
class SchoolClickListener implements View.OnClickListener {
    private final MeInfoActivity activity;

    SchoolClickListener(MeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, UpdatePersonaldateActivity.class);
        // The "school" type selects the field to edit; the name extra is passed as well, so the
        // editor has both current values.
        intent.putExtra("type", "school");
        intent.putExtra("name", activity.nameText.getText().toString());
        intent.putExtra("school", activity.schoolText.getText().toString());
        activity.startActivity(intent);
    }
}
