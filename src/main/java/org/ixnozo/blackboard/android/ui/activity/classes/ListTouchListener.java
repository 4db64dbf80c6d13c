/*
 * Touch listener shared by the action and list screens. Each constructor sets one activity, and
 * only that activity's chooser is checked and hidden.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.MotionEvent;
import android.view.View;

/** Touching the list hides the publish choice. */
class ListTouchListener implements View.OnTouchListener {
    private ClassActionActivity actionActivity;
    private ClassListActivity listActivity;

    ListTouchListener(ClassActionActivity activity) {
        this.actionActivity = activity;
    }

    ListTouchListener(ClassListActivity activity) {
        this.listActivity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (actionActivity != null && actionActivity.chooserShown) {
            actionActivity.hideMsgTypeChooser();
        }
        // The field for the other screen is null, so each check runs only for the screen the
        // listener was built with.
        if (listActivity != null && listActivity.pendingMsgTypeHide) {
            listActivity.hideChooseMsgType();
        }
        // Returning false lets the list still scroll and handle taps.
        return false;
    }
}
