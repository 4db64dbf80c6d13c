/*
 * Creates image views for a context and binds one item, or a whole list at a position, into them.
 */
package org.ixnozo.blackboard.android.callback;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public interface ImageViewFactory<T> {

    ImageView createImageView(Context context);

    void bindImage(ImageView img, T item, int position);

    void bindImages(ImageView view, int position, List<T> imgs);
}
