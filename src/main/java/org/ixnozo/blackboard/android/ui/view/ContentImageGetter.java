/*
 * Resolves img sources inside message HTML into face pictures. A source must begin with
 * ContentFormatter.FACE_SOURCE, and the rest of it is the face number.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.graphics.drawable.Drawable;
import android.text.Html;

import org.ixnozo.blackboard.android.util.ContentFormatter;

/**
 * Pictures of the faces in a message's text (the img tags that ContentFormatter.format writes).
 */
class ContentImageGetter implements Html.ImageGetter {

    private final TextAudioImageView view;

    ContentImageGetter(TextAudioImageView view) {
        this.view = view;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Null or any other source returns null, so Html renders no picture for that tag.
        if (source == null || !source.startsWith(ContentFormatter.FACE_SOURCE)) {
            return null;
        }
        // The text after the prefix must be a plain integer, for example prefix plus "12" gives
        // face 12.
        int id = Integer.parseInt(source.substring(ContentFormatter.FACE_SOURCE.length()));
        return ContentFormatter.getFaceDrawable(view.getContext(), id);
    }
}
