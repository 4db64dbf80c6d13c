package backend;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device's close of a file descriptor (libcore.io.IoBridge.closeAndSignalBlockedThreads): the descriptor is
 * closed. Robolectric's stand-in takes the descriptor's number out of java.io.FileDescriptor by reflection, which
 * JDK 17 refuses without --add-opens java.base/java.io (not in the build's argLine), so every close of an opened
 * file (ImageView.setImageURI of a picked photo, among others) threw (registered in robolectric.properties).
 */
@Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
public class ShadowDescriptorClose {

    @Implementation
    protected static void closeAndSignalBlockedThreads(FileDescriptor fd) throws IOException {
        if (fd != null && fd.valid()) {
            new FileInputStream(fd).close();
        }
    }
}
