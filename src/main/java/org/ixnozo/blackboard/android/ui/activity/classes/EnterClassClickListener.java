/*
 * From the creation success screen, opens the class action screen with the new class's id and
 * name, then closes the success screen.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

/** Into the new class, to manage it. */
class EnterClassClickListener implements View.OnClickListener {
    private final ClassAddSuccessActivity activity;

    EnterClassClickListener(ClassAddSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ClassActionActivity.class);
        intent.putExtra("extra_class_id", activity.classroom.getId());
        intent.putExtra("extra_class_name", activity.classroom.getName());
        // extra_key is always true here; ClassActionActivity decides what it means.
        intent.putExtra("extra_key", true);
        activity.startActivity(intent);
        // Finishing keeps the success page off the back stack.
        activity.finish();
    }
}
