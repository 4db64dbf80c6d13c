/*
 * Downloads each image of a forwarded survey into the app's cache directory, one after another. It
 * then posts a single step to the UI thread that closes the progress dialog and appends the saved
 * files to SurveyEditActivity's picture lists. Images that fail to download are skipped, so the
 * appended list can be shorter than the input.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.protocol.model.Image;

/** Downloads the forwarded survey's pictures; they join the survey's picked pictures. */
class SurveyImagesDownloader implements Runnable {
    private final SurveyEditActivity activity;
    private final List<Image> images;

    SurveyImagesDownloader(SurveyEditActivity activity, List<Image> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public void run() {
        final List<File> files = new ArrayList<File>();
        for (Image image : images) {
            // The name comes from the hash of the original name: an original of "a" has hash 97
            // and is saved as forward_97.jpg.
            File file = new File(activity.getCacheDir(), "forward_" + image.getOriginal().hashCode() + ".jpg");
            try {
                InputStream in = new URL("http://cdn.example/" + image.getOriginal()).openStream();
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        // Copies in 8192-byte chunks until read reports no more bytes.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                files.add(file);
            } catch (java.io.IOException e) {
                // A failed copy can leave a partial or empty file, which is deleted and not added.
                file.delete();
            }
        }
        // Views and the activity's lists are touched only inside this posted runnable, on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                for (File file : files) {
                    activity.picFiles.add(file);
                    activity.picPaths.add(file.getPath());
                }
                activity.imageGrid.setVisibility(View.VISIBLE);
                activity.imageAdapter.notifyDataSetChanged();
                activity.refreshPicViews();
            }
        });
    }
}
