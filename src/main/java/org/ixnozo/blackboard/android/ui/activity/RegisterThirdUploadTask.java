/*
 * AsyncTask whose doInBackground compresses the bitmap to JPEG, wraps it as base64 in an
 * UploadImageRequest and calls UserService.uploadAvatar. It returns whether the call finished
 * without a RuntimeException, and onPostExecute shows a toast on failure only.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import org.ixnozo.blackboard.android.service.UserService;
import org.ixnozo.blackboard.protocol.request.UploadImageRequest;

import welvevio.android.injection.Injections;

/** Uploads the new account's avatar as a base64 JPEG. */
class RegisterThirdUploadTask extends AsyncTask<Void, Void, Boolean> {
    private final RegisterThirdActivity activity;
    private final Bitmap bitmap;

    RegisterThirdUploadTask(RegisterThirdActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100; the whole encoded image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        UploadImageRequest request = new UploadImageRequest();
        // NO_WRAP keeps the base64 text on one line, with no line breaks inserted every 76
        // characters.
        request.setBase64Code(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        request.setMimeType("image/jpeg");
        try {
            Injections.getBean(UserService.class).uploadAvatar(request);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean uploaded) {
        if (!uploaded) {
            Toast.makeText(activity, "头像上传失败", Toast.LENGTH_SHORT).show();
        }
    }
}
