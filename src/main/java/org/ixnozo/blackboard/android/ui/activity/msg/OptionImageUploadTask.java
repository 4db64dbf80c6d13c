/*
 * Uploads a picture through the injected FileService and, on success, attaches the returned image
 * id and the local file to one survey option and shows the picture on it.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import org.ixnozo.blackboard.android.service.FileService;

import welvevio.android.injection.Injections;

/** Uploads the picture of the option last tapped (currentOptionIndex) and shows it on the option. */
class OptionImageUploadTask extends AsyncTask<Void, Void, String> {
    private final SurveyEditActivity activity;
    private final File file;
    private final int optionIndex;

    OptionImageUploadTask(SurveyEditActivity activity, File file) {
        this.activity = activity;
        this.file = file;
        // The index is captured now, so tapping another option during the upload does not move the
        // result.
        this.optionIndex = activity.currentOptionIndex;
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
    protected void onPostExecute(String imageId) {
        // On failure a toast is shown, and the option's stored file and id stay unchanged.
        if (imageId == null) {
            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.optionImages.put(optionIndex, file);
        activity.optionImageUrls.put(optionIndex, imageId);
        activity.optionViews.get(optionIndex).getImageView().setImageURI(Uri.fromFile(file));
    }
}
