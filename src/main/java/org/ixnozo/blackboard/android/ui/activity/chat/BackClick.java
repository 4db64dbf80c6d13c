/*
 * Back on the edit screen closes it at once with finish and sets no result.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

class BackClick implements View.OnClickListener {
    private final ChatEditActivity activity;

    BackClick(ChatEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
