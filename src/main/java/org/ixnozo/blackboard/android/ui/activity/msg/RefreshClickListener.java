/*
 * Hands a click straight to MsgInfoActivity.onRefresh, the same method TopicReceiver calls when
 * its broadcast arrives.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** The refresh button reloads the first page. */
class RefreshClickListener implements View.OnClickListener {
    private final MsgInfoActivity activity;

    RefreshClickListener(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onRefresh();
    }
}
