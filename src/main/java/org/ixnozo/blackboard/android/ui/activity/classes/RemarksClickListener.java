/*
 * Opens the slip detail editor from the class card, passing the name currently shown and the
 * classroom, and waits for a result under request code 0 so the card can read back the edited
 * name.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.slip.SlipUpdateDetailsActivity;

/** The name shown in the class; the new one comes back as "class_name_info". */
class RemarksClickListener implements View.OnClickListener {
    private final MyClassCardActivity activity;

    RemarksClickListener(MyClassCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SlipUpdateDetailsActivity.class);
        intent.putExtra("class_name_info", activity.remarksNameView.getText().toString());
        intent.putExtra("classRoom", activity.classroom);
        activity.startActivityForResult(intent, 0);
    }
}
