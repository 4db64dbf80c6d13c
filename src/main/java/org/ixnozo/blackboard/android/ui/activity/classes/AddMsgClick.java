package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** The plus shows or hides the choice of what to publish to the class. */
class AddMsgClick implements View.OnClickListener {
    private final ClassActionActivity activity;

    AddMsgClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.chooserShown) {
            activity.hideMsgTypeChooser();
        } else {
            activity.msgTypeChooser.setVisibility(View.VISIBLE);
            activity.animateMsgTypeChooser(false);
            activity.chooserShown = true;
        }
    }
}
