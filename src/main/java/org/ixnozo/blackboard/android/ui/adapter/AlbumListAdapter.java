/*
 * Adapts a list of picture folders to a list view. Each row is a square cover image loaded by path
 * through the app's image loader, beside a label with the folder name and picture count. A null
 * folder list shows as empty.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.ixnozo.blackboard.android.model.PhotoDirInfo;
import org.ixnozo.blackboard.android.util.DialogUtils;
import org.ixnozo.blackboard.android.util.ImageLoader;

/**
 * The device's picture folders: each with its first picture, name and count.
 */
public class AlbumListAdapter extends BaseAdapter {

    private final Context context;
    private final List<PhotoDirInfo> dirs;

    public AlbumListAdapter(Context context, List<PhotoDirInfo> dirs) {
        this.context = context;
        this.dirs = dirs;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks for no item.
        return dirs == null ? 0 : dirs.size();
    }

    @Override
    public Object getItem(int position) {
        return dirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoDirInfo dir = dirs.get(position);
        // convertView is not used: every call builds a new row.
        LinearLayout item = new LinearLayout(context);
        ImageView cover = new ImageView(context);
        // The cover is a square whose side is the pixel size dip2px returns for 60, used for both
        // width and height.
        int size = DialogUtils.dip2px(context, 60);
        item.addView(cover, new LinearLayout.LayoutParams(size, size));
        ImageLoader.displayImage(context, "file://" + dir.getFirstPicPath(), cover);
        TextView name = new TextView(context);
        // For example, a folder named Camera with 12 pictures reads "Camera (12)".
        name.setText(dir.getDirName() + " (" + dir.getPicCount() + ")");
        item.addView(name);
        return item;
    }
}
