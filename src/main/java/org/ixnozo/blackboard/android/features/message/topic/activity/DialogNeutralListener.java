/*
 * Dialog button handler that reports each press to EventDispatcher.onDialogClick with itself, the
 * dialog and the button index, then forwards both to onDeleteCommentClick.
 */
package org.ixnozo.blackboard.android.features.message.topic.activity;

import android.content.DialogInterface;

import com.ixravel.hunter.library.event.EventDispatcher;

final class DialogNeutralListener implements DialogInterface.OnClickListener {

    private final ChatSpeechDetailsActivity activity;

    DialogNeutralListener(ChatSpeechDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventDispatcher.onDialogClick(this, dialog, which);
        activity.onDeleteCommentClick(dialog, which);
    }
}
