/*
 * Runs on a worker thread. It downloads each image's original into the app cache one at a time,
 * then posts the list of saved files to the activity's handler as message 1. Images that fail with
 * an IOException are skipped, so the list can be shorter than the input or empty.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.protocol.model.Image;

/** Downloads the forwarded topic's images to the cache and hands the files to the screen (message 1). */
class ForwardImageLoadTask implements Runnable {
    private final ChatAddActivity activity;
    private final List<Image> images;

    ForwardImageLoadTask(ChatAddActivity activity, List<Image> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public void run() {
        List<File> files = new ArrayList<File>();
        for (Image image : images) {
            // The file name comes from the hashCode of the original path, so the same image always
            // maps to one cache file and is overwritten on each download.
            File file = new File(activity.getCacheDir(), "forward_" + image.getOriginal().hashCode() + ".jpg");
            try {
                // The address is a fixed base followed by the image's original path.
                InputStream in = new URL("http://cdn.example/" + image.getOriginal()).openStream();
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        // read returns -1 at the end of the stream, and the loop stops on any
                        // count that is not positive.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                // A file is added only after both streams have closed without an error.
                files.add(file);
            } catch (java.io.IOException e) {
                // Removes a partly written file, so a failed download leaves nothing half-done in
                // the cache.
                file.delete();
            }
        }
        // The message is handled on the handler's thread, so the activity uses the list there and
        // not on this worker.
        activity.handler.obtainMessage(1, files).sendToTarget();
    }
}
