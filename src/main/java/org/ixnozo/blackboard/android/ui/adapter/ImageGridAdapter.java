/*
 * Builds each grid cell anew as a square FrameLayout holding a center-cropped picture, loaded from
 * its local path, and a ToggleButton in the top end corner. The toggle starts checked when its
 * path is in the selected list. On a tap it flips itself and the button and path go to the check
 * listener, while the adapter's list stays as it was. A tap on the picture reports its position to
 * the click listener. setSelectedList does not refresh, so visible cells keep their checks until
 * the grid is notified.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.List;

import org.ixnozo.blackboard.android.util.DialogUtils;
import org.ixnozo.blackboard.android.util.ImageLoader;

/**
 * The album's pictures as a grid, each with a check button that is on for the selected paths.
 */
public class ImageGridAdapter extends BaseAdapter {

    /** Told when a picture is tapped. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** Told when a picture's check button is tapped. */
    public interface OnItemCheckListener {
        void onItemCheck(ToggleButton button, String path);
    }

    private final Context context;
    private final List<String> paths;
    /**
     * May be null, which leaves every check off.
     */
    private List<String> selectedPaths;
    private OnItemClickListener clickListener;
    private OnItemCheckListener checkListener;

    public ImageGridAdapter(Context context, List<String> paths, List<String> selectedPaths) {
        this.context = context;
        this.paths = paths;
        this.selectedPaths = selectedPaths;
    }

    public void setSelectedList(List<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        checkListener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored; every call makes a new cell.
        FrameLayout item = new FrameLayout(context);
        int size = DialogUtils.dip2px(context, 100);
        item.setLayoutParams(new AbsListView.LayoutParams(size, size));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final String path = paths.get(position);
        ImageLoader.displayImage(context, "file://" + path, image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners are read when tapped, so they may be set after cells exist.
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
        final ToggleButton check = new ToggleButton(context);
        check.setChecked(selectedPaths != null && selectedPaths.contains(path));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    // By the time onClick runs the button has already flipped, so the listener
                    // sees its new state and may reset it.
                    checkListener.onItemCheck(check, path);
                }
            }
        });
        item.addView(image);
        item.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.END));
        return item;
    }
}
