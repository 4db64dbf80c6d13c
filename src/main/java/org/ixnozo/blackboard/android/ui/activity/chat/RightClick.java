/*
 * Confirms the member selection. In forward mode it starts the publish request. Otherwise it
 * returns receiverIds, classIds and selectedNames to the caller with RESULT_OK and closes.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.content.Intent;
import android.view.View;

/** Forwards the message, or hands the chosen receivers back. */
class RightClick implements View.OnClickListener {
    private final ChatMemberSelectActivity activity;

    RightClick(ChatMemberSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isForward) {
            activity.sendPublishRequest();
            // Forward mode returns here, so this handler neither sets a result nor calls finish
            // itself.
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("receiverIds", activity.receiverIds);
        data.putStringArrayListExtra("classIds", activity.classIds);
        data.putStringArrayListExtra("selectedNames", activity.selectedNames);
        activity.setResult(android.app.Activity.RESULT_OK, data);
        activity.finish();
    }
}
