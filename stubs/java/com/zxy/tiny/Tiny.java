// Stand-in for Tiny (com.zxy.android:tiny), under the obfuscated names its caller uses:
// source(path).a() = asFile(), .a(options) = withOptions, .b() = compressSync(); Tiny.b = the file
// options, whose g is the largest side in pixels. The image is scaled down to g and written as a
// JPEG into the app's cache; the result names it in outfile.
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

    public static class b {
        public int g;
    }

    public static class Result {
        public boolean success;
        public String outfile;
    }

    public class Source {
        private final String path;
        private b options = new b();

        Source(String path) {
            this.path = path;
        }

        public Source a() {
            return this;
        }

        public Source a(b options) {
            this.options = options;
            return this;
        }

        public Result b() {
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
