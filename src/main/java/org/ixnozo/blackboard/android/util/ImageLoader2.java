package org.ixnozo.blackboard.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader2 {

    /** Loads the picture at the URL into the view. */
    public static void displayImage(String url, ImageView view) {
        Glide.with(view.getContext()).load(url).into(view);
    }

    /** The drawable resource as a bitmap. */
    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
