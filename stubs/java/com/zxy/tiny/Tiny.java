// Stand-in for Tiny (com.zxy.android:tiny): source(path).asFile().withOptions(options).compressSync();
// the file options' g (still under its obfuscated name) is the largest side in pixels. The image is scaled
// down to g and written as a JPEG into the app's cache; the result names it in outfile.
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();
    private Application application;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Source source(String path) {
        return new Source(path);
    }

    public static class FileCompressOptions {
        public int g;
    }

    public static class Result {
        public boolean success;
        public String outfile;
    }

    public class Source {
        private final String path;
        private FileCompressOptions options = new FileCompressOptions();

        Source(String path) {
            this.path = path;
        }

        public Source asFile() {
            return this;
        }

        public Source withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public Result compressSync() {
            Result result = new Result();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int longSide = Math.max(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = 1;
            while (options.g > 0 && longSide / (decode.inSampleSize * 2) >= options.g) {
                decode.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
            if (bitmap == null || application == null) {
                return result;
            }
            File out = new File(application.getCacheDir(), "tiny_" + System.nanoTime() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                result.success = bitmap.compress(Bitmap.CompressFormat.JPEG, 76, fos);
                result.outfile = out.getAbsolutePath();
            } catch (java.io.IOException e) {
                result.success = false;
            } finally {
                bitmap.recycle();
            }
            return result;
        }
    }
}
