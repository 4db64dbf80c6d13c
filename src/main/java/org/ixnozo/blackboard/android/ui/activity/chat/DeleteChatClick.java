/*
 * Deletes the edited topic through MessageService.removeTopic on a background job. On success it
 * reports RESULT_OK and closes the edit screen; on failure the screen stays open and shows a short
 * toast.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.MessageService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Deletes the topic and closes. */
class DeleteChatClick implements View.OnClickListener {
    private final ChatEditActivity activity;

    DeleteChatClick(ChatEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                // Runs off the main thread, and the topic id is read when the job runs, so
                // activity.topic must be loaded by then.
                Injections.getBean(MessageService.class).removeTopic(activity.topic.getId());
                return null;
            }

            @Override
            public void onComplete(Void result) {
                // The result is set before finish so that the caller receives RESULT_OK.
                activity.setResult(android.app.Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
