/*
 * Downloads each image of the forwarded message from a fixed base URL into the app cache directory
 * and posts the list of saved files to the editor's handler as message 1. Images that fail are
 * skipped, so the list can be shorter than the image list, or empty; the message is sent in every
 * case. It does blocking network I/O, so it must run off the main thread.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.protocol.model.Image;

/** Downloads the forwarded message's images to the cache and hands the files to the screen (message 1). */
class ImageLoadTask implements Runnable {
    private final MsgAddActivity activity;

    ImageLoadTask(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<File> files = new ArrayList<File>();
        for (Image image : activity.images) {
            // The cache name comes from the hash of the original path, so downloading the same
            // image again writes the same file.
            File file = new File(activity.getCacheDir(), "forward_" + image.getOriginal().hashCode() + ".jpg");
            try {
                InputStream in = new URL("http://cdn.example/" + image.getOriginal()).openStream();
                OutputStream out;
                try {
                    out = new FileOutputStream(file);
                } catch (java.io.IOException e) {
                    // If the output file cannot be opened, the input stream is closed here before
                    // the error reaches the outer catch.
                    in.close();
                    throw e;
                }
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream, which ends the copy.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                files.add(file);
            } catch (java.io.IOException e) {
                // A failed download may have left a partial file, which is removed.
                file.delete();
            }
        }
        activity.handler.obtainMessage(1, files).sendToTarget();
    }
}
