/*
 * Back button on ClassQuitActivity: it finishes the screen without sending anything and without
 * setting a result code.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class QuitBackListener implements View.OnClickListener {
    private final ClassQuitActivity activity;

    QuitBackListener(ClassQuitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
