/*
 * Hides the picture-source panel on the class info screen and opens the built-in badge picker,
 * waiting for its result with request code 0.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** A built-in class badge (result 100). */
class ChooseFaceClickListener implements View.OnClickListener {
    private final ClassInfoActivity activity;

    ChooseFaceClickListener(ClassInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pictureSelectLayout.setVisibility(View.GONE);
        activity.startActivityForResult(new Intent(activity, ClassFaceChooseActivity.class), 0);
    }
}
