/*
 * Once write-storage permission is granted, saves a bitmap to the download image directory under a
 * millisecond-timestamp .jpg name and asks the media scanner to index it. The outcome is reported
 * through an optional callback.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.album;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;

import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import java.io.File;

import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.FileOpenUtils;

public class PunchImageSaver {

    /**
     * Receives the outcome of saveBitmap. Passing a null callback skips both methods.
     */
    public interface SaveCallback {
        void onSaved(File file);

        void onDenied();
    }

    public static void saveBitmap(final Context context, final Bitmap bitmap, final SaveCallback callback) {
        PermissionsUtil.requestPermissions(context, new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                // For example, a clock reading of 1234 gives 1234.jpg, so two saves in the same
                // millisecond map to the same path.
                String imageSaveName = System.currentTimeMillis() + ".jpg";
                File imagePath = new File(BlackboardFileUtils.getInstance().getDownloadImageDir(), imageSaveName);
                BlackboardFileUtils.saveBitmap(bitmap, imagePath);
                // Scanning by absolute path makes the new image visible to media queries.
                FileOpenUtils.scanFile(context, imagePath.getAbsolutePath());
                if (callback != null) {
                    callback.onSaved(imagePath);
                }
            }

            @Override
            public void onDenied(String[] permissions) {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
