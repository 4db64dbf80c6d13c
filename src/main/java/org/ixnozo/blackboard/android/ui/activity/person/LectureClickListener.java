/*
 * Opens the help screen from the settings screen; it targets the same activity as the help entry,
 * so both taps lead to one page.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.view.View;

/** The guide pages. */
class LectureClickListener implements View.OnClickListener {
    private final MeSettingActivity activity;

    LectureClickListener(MeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }
}
