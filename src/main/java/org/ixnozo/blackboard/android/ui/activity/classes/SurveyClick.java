/*
 * Hides the message type chooser, then opens the survey editor for the action screen's current
 * classroom. It also passes a classaction extra whose value is its own name.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.msg.SurveyEditActivity;

/** A survey to the class. */
class SurveyClick implements View.OnClickListener {
    private final ClassActionActivity activity;

    SurveyClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideMsgTypeChooser();
        Intent intent = new Intent(activity, SurveyEditActivity.class);
        intent.putExtra("classroom", activity.currentClassroom);
        intent.putExtra("classaction", "classaction");
        activity.startActivity(intent);
    }
}
