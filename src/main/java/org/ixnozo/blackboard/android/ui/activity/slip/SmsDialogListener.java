/*
 * Handles the choice made in the reminder dialog for one sent slip. It closes the dialog, has the
 * activity build a batch notice, sends the notice in a background job and reports the outcome with
 * a toast.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.widget.Toast;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.android.ui.dialog.SmsDialog;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.request.BatchNoticeVoiceOrMessageRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Reminds the slip's receiver: option 0 by voice call, 1 by SMS; any other option cancels. */
class SmsDialogListener implements SmsDialog.OnOptionClickListener {
    private final SlipActivity activity;
    private final MessageView entity;
    private final Integer option;
    private final SmsDialog dialog;

    SmsDialogListener(SlipActivity activity, MessageView entity, Integer option, SmsDialog dialog) {
        this.activity = activity;
        this.entity = entity;
        this.option = option;
        this.dialog = dialog;
    }

    @Override
    public void onOptionClick(int which) {
        // The dialog closes on every choice, including the ones that do nothing.
        dialog.dismiss();
        if (which != 0 && which != 1) {
            return;
        }
        // which == 0 passes true, meaning a voice call, and which == 1 passes false, meaning SMS.
        // The request is built on the main thread before the job runs.
        final BatchNoticeVoiceOrMessageRequest request = activity.buildBatchNotice(entity, which == 0);
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                // Nothing is read back from the service call, so only a thrown error counts as
                // failure.
                Injections.getBean(MessageService.class).noticeVoiceOrMessage(request);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                // A short toast reports success, and the failure toast below shows for any thrown
                // error.
                Toast.makeText(activity, "已提醒", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "提醒失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
