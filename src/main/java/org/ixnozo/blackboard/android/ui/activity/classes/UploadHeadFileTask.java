/*
 * Second step of the class info badge upload. It uploads the JPEG through the file service in the
 * background and stores the returned id on the activity's update request.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import org.ixnozo.blackboard.android.service.FileService;
import org.ixnozo.blackboard.protocol.model.ClassroomView;

import welvevio.android.injection.Injections;

/** Uploads the class's own badge; the update request then names it. */
class UploadHeadFileTask extends AsyncTask<Void, Void, String> {
    private final ClassInfoActivity activity;
    private final File file;

    UploadHeadFileTask(ClassInfoActivity activity, File file) {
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
        // The file and request change only after a successful upload. The request is sent later by
        // SubmitClassInfoClickListener.
        activity.imageFile = file;
        activity.updateRequest.setBadgeType(ClassroomView.BadgeType.CUSTOM.name());
        activity.updateRequest.setBadgeId(badgeId);
    }
}
