/*
 * Clears the stored draft under the "topic" preference key and then closes the adding screen.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

import org.ixnozo.blackboard.android.util.PreferenceHelper;

/** Leaving without a draft. */
class DeleteChatClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    DeleteChatClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The draft is cleared before finish, so no saved draft is left behind.
        PreferenceHelper.getInstance(activity).putString("topic", null);
        activity.finish();
    }
}
