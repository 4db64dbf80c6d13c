/*
 * Fetches the stored picture of one survey option, by the image id in optionImageUrls, from a
 * fixed base URL into the app cache. Then, on the UI thread, it records the file in optionImages
 * and shows it on that option's view. Its blocking network I/O means it must run off the main
 * thread.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.ixnozo.blackboard.android.util.StringUtils;

/** Downloads a forwarded survey option's picture and shows it on the option. */
class OptionImageDownloader implements Runnable {
    private final SurveyEditActivity activity;
    private final int optionIndex;

    OptionImageDownloader(SurveyEditActivity activity, int optionIndex) {
        this.activity = activity;
        this.optionIndex = optionIndex;
    }

    @Override
    public void run() {
        final String imageId = activity.optionImageUrls.get(optionIndex);
        // An option with no picture id is left alone.
        if (StringUtils.isEmpty(imageId)) {
            return;
        }
        // Named from the id's hash, so the same id reuses one cache file.
        final File file = new File(activity.getCacheDir(), "option_" + imageId.hashCode() + ".jpg");
        try {
            InputStream in = new URL("http://cdn.example/" + imageId).openStream();
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        } catch (java.io.IOException e) {
            // On failure the partial file is deleted, and the option gets no picture.
            file.delete();
            return;
        }
        // Views may only be touched on the UI thread, so the map update and image display are
        // posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.optionImages.put(optionIndex, file);
                activity.optionViews.get(optionIndex).getImageView().setImageURI(Uri.fromFile(file));
            }
        });
    }
}
