/*
 * Closes the member selection screen. Unlike RightClick, it sets no result and sends nothing.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

class LeftClick implements View.OnClickListener {
    private final ChatMemberSelectActivity activity;

    LeftClick(ChatMemberSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
