package org.ixnozo.blackboard.android.utils;

import android.content.Context;
import android.text.Html;

/**
 * The image getter for face html: each img source is a face's drawable name.
 */
public final class FaceImageGetters {

    private FaceImageGetters() {
    }

    public static Html.ImageGetter getFaceImageGetter(Context context) {
        return FaceUtils::getFaceDrawable;
    }
}
