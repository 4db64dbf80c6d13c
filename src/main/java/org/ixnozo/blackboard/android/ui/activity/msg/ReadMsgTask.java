/*
 * Fetches a message's read receipt through MessageService off the main thread, then in onComplete
 * stores it on MsgReadActivity and refills the activity's adapter from loadReceipts.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import org.ixnozo.blackboard.android.model.MessageReceipt;
import org.ixnozo.blackboard.android.service.MessageService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads who has read the message and who has not, and lists them. */
class ReadMsgTask extends AsyncJob.Adapter<MessageReceipt> {
    private final MsgReadActivity activity;
    private final String messageId;

    ReadMsgTask(MsgReadActivity activity, String messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public MessageReceipt runInBackground() {
        return Injections.getBean(MessageService.class).getReceipt(messageId);
    }

    @Override
    public void onComplete(MessageReceipt receipt) {
        // Stored before loadReceipts is called on the next line, so anything it reads from
        // activity.receipt is already the new value.
        activity.receipt = receipt;
        activity.adapter.setData(activity.loadReceipts());
    }
}
