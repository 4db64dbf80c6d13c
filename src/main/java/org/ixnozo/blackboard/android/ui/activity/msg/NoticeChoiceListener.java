/*
 * Handles the choice made in the notice dialog: it builds a reminder request for one member,
 * reached by mobile number, or for everyone, and sends it through the injected MessageService via
 * the activity's executeTask. A voice value of true picks a voice call, false a text message, and
 * a short toast reports success or failure.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.widget.Toast;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.android.ui.dialog.NoticeChoiceDialog;
import org.ixnozo.blackboard.android.ui.model.ReadMsg;
import org.ixnozo.blackboard.protocol.request.BatchNoticeVoiceOrMessageRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Reminds one member (readMsg) or all who have not answered (no readMsg), by voice call or SMS. */
class NoticeChoiceListener implements NoticeChoiceDialog.OnChoiceListener {
    private final FeedBackListActivity activity;
    private final ReadMsg readMsg;
    private final NoticeChoiceDialog dialog;

    NoticeChoiceListener(FeedBackListActivity activity, ReadMsg readMsg, NoticeChoiceDialog dialog) {
        this.activity = activity;
        this.readMsg = readMsg;
        this.dialog = dialog;
    }

    @Override
    public void onChoice(boolean voice) {
        // The dialog is closed before the request is built and sent.
        dialog.dismiss();
        // The request is built here, before the task starts, and captured as final by it; a null
        // readMsg selects the batch request.
        final BatchNoticeVoiceOrMessageRequest request = readMsg == null
                ? activity.createBatchNoticeRequest(voice)
                : activity.createSingleNoticeRequest(readMsg.getUser().getMobile(), voice);
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(MessageService.class).noticeVoiceOrMessage(request);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                Toast.makeText(activity, "已提醒", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "提醒失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
