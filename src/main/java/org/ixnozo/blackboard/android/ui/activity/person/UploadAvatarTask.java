/*
 * Turns a new avatar into a base64 JPEG and uploads it off the UI thread, then reports the outcome
 * on the UI thread. The edit screen hands in a ready bitmap. The profile screen hands in a photo
 * file, which is first decoded with power-of-two subsampling. A successful upload broadcasts the
 * profile-updated action; a failed decode or a runtime exception from the service shows a failure
 * toast.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.ixnozo.blackboard.android.service.UserService;
import org.ixnozo.blackboard.protocol.request.UploadImageRequest;

import welvevio.android.injection.Injections;

/**
 * Uploads a new avatar (a bitmap, or a photo file scaled to at most 640 px) as a base64 JPEG; then
 * the screens showing the profile are told it changed.
 */
class UploadAvatarTask extends AsyncTask<Void, Void, Boolean> {
    private final Activity activity;
    /**
     * Not final, because the file constructor leaves it unset and doInBackground fills it from the
     * decoded file.
     */
    private Bitmap bitmap;
    private final File file;

    UploadAvatarTask(MeEditActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.file = null;
    }

    UploadAvatarTask(MeInfoActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A null bitmap means the file constructor was used, so the image has to be decoded from
        // disk.
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int longest = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side divided by it is at most 640. For a
            // 3000 px side: 1, then 2 (3000 > 1280), then 4 (3000 > 2560), then 8; the result is
            // about 375 px.
            while (longest > 640 * options.inSampleSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            // Null when the file cannot be decoded; no upload is attempted in that case.
            if (bitmap == null) {
                return false;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 JPEG; NO_WRAP keeps the base64 text on one line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        UploadImageRequest request = new UploadImageRequest();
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
        // Safe to unbox, because doInBackground only ever returns true or false, never null.
        if (uploaded) {
            activity.sendBroadcast(new Intent("action.user.profile.updated"));
        } else {
            Toast.makeText(activity, "头像上传失败", Toast.LENGTH_SHORT).show();
        }
    }
}
