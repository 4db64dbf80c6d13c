// Stand-in for webp-android-backport's WebPFactory: its native decoder does not load here, so the
// file is decoded by Android's own BitmapFactory (which reads WebP).
package android.backport.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class WebPFactory {
    public static Bitmap nativeDecodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }
}
