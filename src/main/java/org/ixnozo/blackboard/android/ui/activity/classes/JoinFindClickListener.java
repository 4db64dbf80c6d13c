/*
 * Forwards the tap, with the tapped view, to ClassJoinActivity.onFindClass, where the lookup is
 * done.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** Looks up the typed class number. */
class JoinFindClickListener implements View.OnClickListener {
    private final ClassJoinActivity activity;

    JoinFindClickListener(ClassJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onFindClass(v);
    }
}
