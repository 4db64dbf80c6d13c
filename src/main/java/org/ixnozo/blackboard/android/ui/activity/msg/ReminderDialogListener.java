/*
 * Handles the confirm button of the reminder dialog. It closes the dialog, asks MsgReadActivity
 * for a batch request built with true, and sends that request through MessageService as a task,
 * showing a short toast for success or for failure.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.android.ui.dialog.ConfirmDialog2;
import org.ixnozo.blackboard.protocol.request.BatchNoticeVoiceOrMessageRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Confirmed: everyone who has not read the message is reminded by a voice call. */
class ReminderDialogListener implements View.OnClickListener {
    private final MsgReadActivity activity;
    private final ConfirmDialog2 dialog;

    ReminderDialogListener(MsgReadActivity activity, ConfirmDialog2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog is gone whether the send later succeeds or fails.
        dialog.dismiss();
        // Built on the click's thread before the task starts; this final local is what the
        // background step captures.
        final BatchNoticeVoiceOrMessageRequest request = activity.createBatchRequest(true);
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
