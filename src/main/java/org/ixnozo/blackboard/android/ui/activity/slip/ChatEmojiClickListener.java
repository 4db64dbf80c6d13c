/*
 * Opens the emoji panel when clicked, and leaves the panel switching itself to the activity.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.View;

class ChatEmojiClickListener implements View.OnClickListener {
    private final SlipActivity activity;

    ChatEmojiClickListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showEmojiPanel();
    }
}
