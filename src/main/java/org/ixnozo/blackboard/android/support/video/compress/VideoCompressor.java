/*
 * Compresses an .mp4 video at HIGH bitrate through the shared VideoController and passes one path
 * to the callback. On success that is the output file. After a conversion error that was not a
 * user cancel, it is the original path. It is also the original path for API levels below 16 and
 * for paths not ending in .mp4. A ProgressDialog is shown when conversion starts, shows the
 * percentage while it runs, and is dismissed at the end. Dismissing it by any means cancels the
 * conversion and sets the static dismissed flag, which onConvertError reads to tell a user cancel
 * from a failure.
 */
package org.ixnozo.blackboard.android.support.video.compress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;

import com.ixravel.commons.Callback;
import com.ixravel.commons.Logger2;
import com.ixravel.coremedia.VideoController;

import java.io.File;
import java.util.UUID;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class VideoCompressor {

    /**
     * Static, so it is shared by every compression. It is reset to false when a compression starts
     * and again after each error callback.
     */
    private static boolean dismissed = false;

    public static void compressVideo(final Activity activity, final String path, final Callback<String> callback) {
        // A finishing or destroyed activity gets no callback at all, not even the original path.
        if (activity.isFinishing()
            || activity.isDestroyed()) {
            return;
        }

        if (Build.VERSION.SDK_INT < 16) {
            callback.execute(path);
            return;
        }
        if (!path.endsWith(".mp4")) {
            callback.execute(path);
            return;
        }
        // When no output file can be created, the method ends and the callback is never invoked.
        File res = BlackboardFileUtils.getInstance().createCompressVideoFile();
        if (res != null) {
            final String outputPath = res.getPath();
            dismissed = false;
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.compressing_video));

            // Drops observers left by an earlier compression so that only this call's callback
            // receives conversion events.
            VideoController.get().removeAllCallbacks();
            VideoController.VideoConvertCallback videoConvertCallback = new VideoController.VideoConvertCallback() {
                @Override
                public void onConvertError(VideoController.VideoEditedInfo videoEditedInfo) {
                    VideoController.get().removeAllCallbacks();
                    // Captured before the dismiss is posted, because that dismiss runs the
                    // listener that sets dismissed to true and would make every error look like a
                    // cancel.
                    final boolean cancelled = dismissed;
                    ContentUtils.runOnUiThread(() -> {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    });

                    if (!cancelled) {
                        Logger2.logInfo("compress video error " + path);
                        callback.execute(path);
                    }
                    dismissed = false;
                }

                @Override
                public void onConvertFinished(VideoController.VideoEditedInfo videoEditedInfo) {
                    VideoController.get().removeAllCallbacks();
                    ContentUtils.runOnUiThread(() -> {
                        // Unlike the error path, the activity state is checked before dismissing.
                        // The callback below still receives the output path either way.
                        if (!activity.isFinishing() && !activity.isDestroyed() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    });
                    callback.execute(outputPath);
                }

                @Override
                public void onProgressConvert(VideoController.VideoEditedInfo videoEditedInfo) {
                    ContentUtils.runOnUiThread(() -> {
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        // Progress is scaled and truncated, so a value of 0.375 shows as 37%.
                        int progress = (int) (videoEditedInfo.getProgress() * 100);
                        progressDialog.setMessage(activity.getString(R.string.compression_progress) + progress + "%");
                    });
                }

                @Override
                public void onStartingConvert(VideoController.VideoEditedInfo videoEditedInfo) {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        ContentUtils.runOnUiThread(DialogShowRunnable.create(progressDialog));
                    }
                }
            };

            VideoController.VideoEditedInfo videoEditedInfo = new VideoController.VideoEditedInfo();
            videoEditedInfo.originalPath = path;
            videoEditedInfo.outputPath = outputPath;
            videoEditedInfo.id = UUID.randomUUID().toString();
            videoEditedInfo.bitrateLevel = VideoController.VideoEditedInfo.BitrateLevel.HIGH;
            // The observer is registered before the conversion is scheduled, so the starting event
            // is not missed.
            VideoController.get().addObserver(videoConvertCallback);
            VideoController.get().scheduleVideoConvert(videoEditedInfo);
            progressDialog.setCanceledOnTouchOutside(false);
            // Runs for every dismissal, including the ones made by the finish and error callbacks.
            // It then asks the controller to cancel this conversion by its info object.
            progressDialog.setOnDismissListener((dialog) -> {
                dismissed = true;
                VideoController.get().cancelVideoConvert(videoEditedInfo);
            });
        }
    }
}
