/*
 * Shows a grid of badge images named by strings, each resolved to a drawable of the app's own
 * package when its cell is bound.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The built-in class badges, named by their drawables.
 */
public class FaceGridAdapter2 extends BaseAdapter {

    private final Context context;
    private final List<String> badges;

    public FaceGridAdapter2(Context context, List<String> badges) {
        this.context = context;
        this.badges = badges;
    }

    @Override
    public int getCount() {
        // badges must not be null; its size is the cell count.
        return badges.size();
    }

    @Override
    public Object getItem(int position) {
        return badges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // getIdentifier looks the name up at run time and returns 0 when no drawable of that name
        // exists, e.g. for a misspelled entry.
        view.setImageResource(context.getResources().getIdentifier(badges.get(position), "drawable",
                context.getPackageName()));
        return view;
    }
}
