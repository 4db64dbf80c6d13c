/*
 * Fetches the receipt for one message id through the injected MessageService and hands it to the
 * feedback list screen.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import org.ixnozo.blackboard.android.model.MessageReceipt;
import org.ixnozo.blackboard.android.service.MessageService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the notice's feedback and lists it by answer. */
class LoadReceiptTask extends AsyncJob.Adapter<MessageReceipt> {
    private final FeedBackListActivity activity;
    private final String messageId;

    LoadReceiptTask(FeedBackListActivity activity, String messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public MessageReceipt runInBackground() {
        return Injections.getBean(MessageService.class).getReceipt(messageId);
    }

    @Override
    public void onComplete(MessageReceipt receipt) {
        // The receipt is stored on the activity first; the list and then the title are rebuilt
        // after it.
        activity.receipt = receipt;
        activity.initList();
        activity.initTitle();
    }
}
