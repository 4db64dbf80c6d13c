/*
 * Compresses an image file with the Tiny library through a lazily created singleton. Building that
 * singleton initialises Tiny with the application returned by Starter. compressImage passes
 * pixSize as options.g, runs the compression synchronously and returns the output file path.
 */
package org.ixnozo.blackboard.android.utils;

import com.ixravel.coremedia.core.Starter;
import com.zxy.tiny.Tiny;

public class ImageCompressor {

    private static ImageCompressor instance;
    public static synchronized ImageCompressor getInstance() {
        if (instance == null) {
            instance = new ImageCompressor();
        }
        return instance;
    }

    private ImageCompressor() {

        Tiny.getInstance().init(Starter.getApplication());
    }

    public String compressImage(String imgPath, int pixSize) {

        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.g = pixSize;
        return Tiny.getInstance().source(imgPath).asFile().withOptions(options).compressSync().outfile;
    }
}
