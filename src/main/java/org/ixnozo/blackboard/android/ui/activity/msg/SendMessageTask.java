/*
 * Publishes a notice built by MsgAddActivity through MessageService. On success it clears the
 * saved draft under the "notice" preference key and finishes the activity; on failure only a toast
 * is shown and the draft stays.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.request.PublishMessageRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Sends the notice with its images and audio; the draft is dropped and the screen closes. */
class SendMessageTask extends AsyncJob.Adapter<Void> {
    private final MsgAddActivity activity;
    private final PublishMessageRequest request;
    private final List<File> images;

    SendMessageTask(MsgAddActivity activity, PublishMessageRequest request) {
        this.activity = activity;
        this.request = request;
        // Audio is attached only when an upload has set an id on activity.audio, as
        // RecordFileCallback does.
        if (StringUtils.isNotEmpty(activity.audio.getId())) {
            request.setAudio(activity.audio);
        }
        // The image list is copied when the task is built, so files added to or removed from the
        // activity later do not change what is sent.
        this.images = new ArrayList<File>(activity.imageFiles);
    }

    @Override
    public Void runInBackground() {
        Injections.getBean(MessageService.class).publish(request, images);
        return null;
    }

    @Override
    public void onComplete(Void result) {
        PreferenceHelper.getInstance(activity).putString("notice", null);
        Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
    }
}
