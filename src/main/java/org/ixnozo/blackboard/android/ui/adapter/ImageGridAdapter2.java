/*
 * Shows pictures as 80 dp square, center-cropped ImageView cells loaded by ImageLoader. Each entry
 * becomes text through String.valueOf, so a File gives its path. Mode 2 puts that text after
 * FILE_URL, and any other mode treats it as a local path.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import org.ixnozo.blackboard.android.util.DialogUtils;
import org.ixnozo.blackboard.android.util.ImageLoader;

/**
 * The pictures of a message as a grid: mode 0 shows the files (paths or File) being attached, mode 2 the stored
 * thumbnails (ids) of a message shown.
 */
public class ImageGridAdapter2 extends BaseAdapter {

    /** Where stored thumbnails are fetched from. */
    static final String FILE_URL = "http://cdn.example/";

    private final Context context;
    private final List<?> images;
    private final int mode;

    public ImageGridAdapter2(Context context, List<?> images, int mode) {
        this.context = context;
        this.images = images;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused, and its size and scale are set again on each bind.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = DialogUtils.dip2px(context, 80);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null entry becomes the text null.
        String image = String.valueOf(images.get(position));
        ImageLoader.displayImage(context, mode == 2 ? FILE_URL + image : "file://" + image, view);
        return view;
    }
}
