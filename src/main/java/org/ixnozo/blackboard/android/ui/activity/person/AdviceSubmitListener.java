/*
 * Builds a FeedbackRequest from the advice text, the device model and the Android release, and
 * sends it through UserService as a task on AdviceActivity. The screen closes only after the
 * server accepts the request.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.UserService;
import org.ixnozo.blackboard.protocol.request.FeedbackRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Sends the typed advice with the device and system, then closes. */
class AdviceSubmitListener implements View.OnClickListener {
    private final AdviceActivity activity;

    AdviceSubmitListener(AdviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String advice = activity.getInputText(activity.contentEdit);
        // Empty input shows a toast and sends nothing.
        if (advice.length() == 0) {
            Toast.makeText(activity, "请输入您的意见", Toast.LENGTH_SHORT).show();
            return;
        }
        final FeedbackRequest request = new FeedbackRequest();
        request.setAdvice(advice);
        request.setDevice(Build.MODEL);
        // For example, a device on release 9 sends "Android 9".
        request.setOs("Android " + Build.VERSION.RELEASE);
        activity.executeTask(new AsyncJob.Adapter<Void>() {
            @Override
            public Void runInBackground() {
                Injections.getBean(UserService.class).feedback(request);
                return null;
            }

            @Override
            public void onComplete(Void result) {
                Toast.makeText(activity, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void exceptionCaught(Throwable error) {
                // On failure the activity stays open; the typed text is not cleared here.
                Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
