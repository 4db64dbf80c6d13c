package org.ixnozo.blackboard.android.ui.service;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows local pictures (the album) as thumbnails.
 */
public class ImageLoadService {

    private static ImageLoadService instance;

    private final Context context;

    private ImageLoadService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoadService getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoadService(context);
        }
        return instance;
    }

    /** The picture at the path, scaled to width x height, with the placeholder until it is loaded. */
    public void displayImage(ImageView view, String path, int placeholder, int width, int height) {
        Glide.with(context).load(path).placeholder(placeholder).override(width, height).centerCrop().into(view);
    }
}
