/*
 * Second step of the add-class badge upload. It sends the JPEG through the file service off the
 * main thread. Back on the main thread, it records the returned id on the activity.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import org.ixnozo.blackboard.android.service.FileService;
import org.ixnozo.blackboard.protocol.model.ClassroomView;

import welvevio.android.injection.Injections;

/** Uploads the new class's own badge; both create requests then name it. */
class UploadBadgeFileTask extends AsyncTask<Void, Void, String> {
    private final ClassAddActivity activity;
    private final File file;

    UploadBadgeFileTask(ClassAddActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return Injections.getBean(FileService.class).uploadImage(file);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String badgeId) {
        if (badgeId == null) {
            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both the create request and the add-members request get the custom badge type and id, so
        // either request carries the uploaded badge. The file and requests change only after a
        // successful upload.
        activity.badgeFile = file;
        activity.createRequest.setBadgeType(ClassroomView.BadgeType.CUSTOM.name());
        activity.createRequest.setBadgeId(badgeId);
        activity.addMembersRequest.setBadgeType(ClassroomView.BadgeType.CUSTOM.name());
        activity.addMembersRequest.setBadgeId(badgeId);
    }
}
