/*
 * Dialog button listener holding the TopicMessage in question. Each click is reported to
 * EventDispatcher first, then TopicFragment.confirmDeleteComment receives the message, the dialog
 * and the pressed button index, so the meaning of each button is decided there.
 */
package org.ixnozo.blackboard.android.features.message.topic.fragment;

import android.content.DialogInterface;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.topic.TopicMessage;

final class DeleteConfirmClick implements DialogInterface.OnClickListener {

    private final TopicFragment fragment;
    private final TopicMessage message;

    DeleteConfirmClick(TopicFragment fragment, TopicMessage message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventDispatcher.onDialogClick(this, dialog, which);
        fragment.confirmDeleteComment(message, dialog, which);
    }
}
