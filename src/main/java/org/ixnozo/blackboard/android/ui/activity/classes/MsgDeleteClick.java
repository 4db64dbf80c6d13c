/*
 * Handles the adapter's delete request for one message. A background job deletes it through
 * MessageService by id. On success the message is dropped from ClassActionActivity's messages and
 * the adapter is given the list again. On failure a short toast appears and the list is unchanged.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.widget.Toast;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.android.ui.adapter.MessageListAdapter;
import org.ixnozo.blackboard.protocol.model.MessageView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Deletes a class message and takes it off the list. */
class MsgDeleteClick implements MessageListAdapter.OnDeleteListener {
    private final ClassActionActivity activity;

    MsgDeleteClick(ClassActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDelete(int position) {
        // The MessageView itself is captured, not the position, so the later removal takes the
        // right item even if the list shifted meanwhile.
        final MessageView message = activity.messages.get(position);
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(MessageService.class).deleteMessage(message.getId());
                return null;
            }

            @Override
            public void onComplete(Void result) {
                // Removal is by object, so nothing is removed if the message is no longer in the
                // list.
                activity.messages.remove(message);
                activity.adapter.setMessages(activity.messages);
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
