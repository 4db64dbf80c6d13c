package backend;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

/**
 * A device's decoder of a picture file (ImageView.setImageURI of a picked photo): SDK 35 makes it from the file's
 * descriptor, a form Robolectric's decoder stand-in leaves out (it answered null, and decodeDrawable threw), so
 * here it reads the same file as a stream, which the stand-in decodes (registered in robolectric.properties).
 * In the native graphics mode (AppStart) the native decoder stays, as Robolectric's own picker has it.
 */
@Implements(value = ImageDecoder.class, shadowPicker = ShadowPhotoDecoder.Picker.class)
public class ShadowPhotoDecoder extends ShadowImageDecoder {

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowPhotoDecoder.class, ShadowNativeImageDecoder.class);
        }
    }

    @Implementation(minSdk = 35)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source)
            throws IOException {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
    }
}
