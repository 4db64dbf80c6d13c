// Stand-in for the image-edit widgets (com.moy.imageedit) ImageViewTouch.
package com.moy.imageedit.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * No pinch or double-tap zoom in this stub.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    public ImageViewTouch(Context context) {
        super(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
