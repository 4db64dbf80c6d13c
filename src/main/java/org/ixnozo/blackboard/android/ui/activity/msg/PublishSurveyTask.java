/*
 * Builds the publish request for a survey from the survey editor's current state when constructed,
 * then sends it with a copy of the picked picture files through the injected MessageService.
 * Success clears the stored "survey" preference, shows a toast and closes the editor; failure only
 * shows a toast and leaves the editor open.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.request.CreateSurveyRequest;
import org.ixnozo.blackboard.protocol.request.PublishMessageRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * Publishes the survey: its subject, the options A, B, ... with their texts, the choice rules,
 * audio and pictures. The draft is dropped and the screen closes.
 */
class PublishSurveyTask extends AsyncJob.Adapter<Void> {
    private final SurveyEditActivity activity;
    private final PublishMessageRequest request;
    private final List<File> images;

    PublishSurveyTask(SurveyEditActivity activity, PublishMessageRequest request) {
        this.activity = activity;
        this.request = request;
        CreateSurveyRequest survey = new CreateSurveyRequest();
        survey.setSubject(activity.getInputText(activity.titleEdit));
        // Option i takes the label optionLabels[i], so optionLabels needs at least as many entries
        // as there are option views.
        for (int i = 0; i < activity.optionViews.size(); i++) {
            survey.addOption(activity.optionLabels[i], activity.getInputText(activity.optionViews.get(i).getInputText()));
        }
        survey.setMultiChoose(activity.multiChoose);
        survey.setMaxOptionalNum(activity.maxOptionNum);
        survey.setAnonymous(activity.anonymous);
        survey.setOpen(activity.open);
        // Audio is attached only when it has a non-empty id.
        if (StringUtils.isNotEmpty(activity.audio.getId())) {
            survey.setAudio(activity.audio);
        }
        // The message title is the survey subject.
        request.setTitle(survey.getSubject());
        request.setSurvey(survey);
        // A new list copies picFiles, so later changes to the activity's list do not change what
        // is uploaded.
        this.images = new ArrayList<File>(activity.picFiles);
    }

    @Override
    public Void runInBackground() {
        Injections.getBean(MessageService.class).publish(request, images);
        return null;
    }

    @Override
    public void onComplete(Void result) {
        // The "survey" entry is set to null only after a successful send.
        PreferenceHelper.getInstance(activity).putString("survey", null);
        Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
    }
}
