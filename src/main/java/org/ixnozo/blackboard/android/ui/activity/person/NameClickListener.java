/*
 * Opens the shared name-or-school editor in name mode with the texts currently shown on the
 * profile screen.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.view.View;

/** Edits the real name (the school is kept). */
class NameClickListener implements View.OnClickListener {
    private final MeInfoActivity activity;

    NameClickListener(MeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, UpdatePersonaldateActivity.class);
        // The "type" extra picks which field the editor edits; both current values are passed so
        // the editor has the full profile text.
        intent.putExtra("type", "name");
        intent.putExtra("name", activity.nameText.getText().toString());
        intent.putExtra("school", activity.schoolText.getText().toString());
        activity.startActivity(intent);
    }
}
