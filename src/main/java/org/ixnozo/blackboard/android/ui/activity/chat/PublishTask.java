/*
 * Publishes a PublishMessageRequest and a list of image files through MessageService.publish on a
 * background job, then shows a toast and closes whichever screen built the task. The
 * ChatAddActivity constructor fills in the title and content, adds the audio only when hasAudio is
 * set, and copies imageFiles. The ChatMemberSelectActivity constructor sends the request as given,
 * with no images. On failure the screen stays open.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.protocol.request.PublishMessageRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * Publishes a message with its images: a new topic (its title, content and audio are taken from
 * the screen, and its draft is dropped), or a forwarded message. The screen closes after.
 */
class PublishTask extends AsyncJob.Adapter<Void> {
    /**
     * Held as a plain Activity so both constructors can share it; onComplete checks the real type.
     */
    private final Activity activity;
    private final PublishMessageRequest request;
    private final List<File> images;

    PublishTask(ChatAddActivity activity, PublishMessageRequest request) {
        this.activity = activity;
        this.request = request;
        // The request is filled here, at construction, so later edits to the inputs are not sent.
        request.setTitle(activity.getInputText(activity.titleEdit));
        request.setContent(activity.getInputText(activity.contentEdit));
        if (activity.hasAudio) {
            request.setAudio(activity.audio);
        }
        // Copied so that later changes to imageFiles do not alter this upload.
        this.images = new ArrayList<File>(activity.imageFiles);
    }

    PublishTask(ChatMemberSelectActivity activity, PublishMessageRequest request) {
        this.activity = activity;
        this.request = request;
        this.images = new ArrayList<File>();
    }

    @Override
    public Void runInBackground() {
        Injections.getBean(MessageService.class).publish(request, images);
        return null;
    }

    @Override
    public void onComplete(Void result) {
        if (activity instanceof ChatAddActivity) {
            // Only a ChatAddActivity caller has its "topic" draft cleared.
            PreferenceHelper.getInstance(activity).putString("topic", null);
        }
        Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
    }
}
