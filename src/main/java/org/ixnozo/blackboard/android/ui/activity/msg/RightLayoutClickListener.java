/*
 * Acts on the confirm click of MsgAddressChooseActivity and takes one of three paths in a fixed
 * order: forwarding first, then the class-invite caller, then returning the choice as a result.
 * The two network paths share run, which wraps a job so that only its background step is used, and
 * a success always ends with a toast and finish.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.protocol.request.PublishMessageRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * Confirm: forwards the message to the chosen receivers, or invites them to the class, or hands
 * the choice back to the publishing screen (result 100).
 */
class RightLayoutClickListener implements View.OnClickListener {
    private final MsgAddressChooseActivity activity;

    RightLayoutClickListener(MsgAddressChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both the flag and a non-null message are needed; a forwarding flag with no message falls
        // through to the next checks.
        if (activity.forwarding && activity.forwardMessage != null) {
            final PublishMessageRequest request = new PublishMessageRequest();
            request.setClassrooms(activity.classIds);
            request.setReceivers(activity.userIds);
            request.setTitle(activity.forwardMessage.getTitle());
            request.setContent(activity.forwardMessage.getContent());
            request.setAudio(activity.forwardMessage.getAudio());
            request.setImages(activity.forwardMessage.getImages());
            run(new AsyncJob.Adapter<Void>() {
                @Override
                public Void runInBackground() {
                    // The file list is empty; the forwarded message's audio and images travel as
                    // the fields copied above.
                    Injections.getBean(MessageService.class).publish(request, new ArrayList<File>());
                    return null;
                }
            });
        } else if ("ClassInviteActivity".equals(activity.activityName)) {
            run(new AsyncJob.Adapter<Void>() {
                @Override
                public Void runInBackground() {
                    Injections.getBean(ClassService.class).inviteMembers(activity.classroomId, activity.userIds);
                    return null;
                }
            });
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra("extra_class_id", activity.classIds);
            data.putStringArrayListExtra("extra_user_id", activity.userIds);
            data.putStringArrayListExtra("extra_user_name", activity.userNames);
            // Result code 100, with the class ids, user ids and user names as string list extras.
            activity.setResult(100, data);
            activity.finish();
        }
    }

    private void run(final AsyncJob.Adapter<Void> job) {
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                // Only the given job's runInBackground is called; any onComplete or
                // exceptionCaught it overrides is never invoked.
                return job.runInBackground();
            }

            @Override
            public void onComplete(Void result) {
                Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                // On failure only the toast is shown; the activity is not finished.
                Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
