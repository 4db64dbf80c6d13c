package org.ixnozo.blackboard.android.support.media.selector.config;

/**
 * The media picker's type keys: 0 all media, 1 images, 2 videos, 3 audio; a medium's key follows
 * from its MIME type ("image/jpeg", "video/mp4", ...).
 */
public class MediaTypeUtils {

    private static final int ALL = 0;
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;
    private static final int AUDIO = 3;

    public static int allMediaType() {
        return ALL;
    }

    public static int imageType() {
        return IMAGE;
    }

    public static int videoType() {
        return VIDEO;
    }

    public static int ofVideo() {
        return VIDEO;
    }

    /** The key of a MIME type; images for anything that is neither video nor audio. */
    public static int getTypeKey(String pictureType) {
        if (pictureType != null) {
            if (pictureType.startsWith("video")) return VIDEO;
            if (pictureType.startsWith("audio")) return AUDIO;
        }
        return IMAGE;
    }

    public static int fromPictureType(String pictureType) {
        return getTypeKey(pictureType);
    }

    public static boolean isImageKey(int key) {
        return key == IMAGE;
    }

    public static boolean isVideoKey(int key) {
        return key == VIDEO;
    }
}
