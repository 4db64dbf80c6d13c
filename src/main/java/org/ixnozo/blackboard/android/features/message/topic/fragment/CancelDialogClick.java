/*
 * Dialog button listener for the topic fragment. Each click is first reported to EventDispatcher,
 * then the dialog and the pressed button index go to TopicFragment.openDeleteNotifyReasonEditor.
 */
package org.ixnozo.blackboard.android.features.message.topic.fragment;

import android.content.DialogInterface;

import com.ixravel.hunter.library.event.EventDispatcher;

final class CancelDialogClick implements DialogInterface.OnClickListener {

    private final TopicFragment fragment;

    CancelDialogClick(TopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventDispatcher.onDialogClick(this, dialog, which);
        fragment.openDeleteNotifyReasonEditor(dialog, which);
    }
}
