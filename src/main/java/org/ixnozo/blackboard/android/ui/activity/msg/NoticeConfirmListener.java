/*
 * After the confirm prompt, sends one batch reminder request, built by the activity, through the
 * injected MessageService.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.android.ui.dialog.PromptDialog;
import org.ixnozo.blackboard.protocol.request.BatchNoticeVoiceOrMessageRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Confirmed: everyone who has not answered is reminded by a voice call. */
class NoticeConfirmListener implements View.OnClickListener {
    private final FeedBackListActivity activity;
    private final PromptDialog dialog;

    NoticeConfirmListener(FeedBackListActivity activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // voice is fixed to true here; unlike the choice dialog, no text message option is
        // offered.
        final BatchNoticeVoiceOrMessageRequest request = activity.createBatchNoticeRequest(true);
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
        });
    }
}
