/*
 * Opens the picture picker on click, the same action the picked-images strip's click listener
 * performs.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.View;

class ChatImageClickListener implements View.OnClickListener {
    private final SlipActivity activity;

    ChatImageClickListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPicPicker();
    }
}
