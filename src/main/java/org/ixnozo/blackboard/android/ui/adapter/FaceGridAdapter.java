/*
 * Fills one grid page of emoji faces, each cell an ImageView showing the drawable
 * ContentFormatter.getFaceDrawable gives for the face's id.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import org.ixnozo.blackboard.android.ui.model.FaceEmoji;
import org.ixnozo.blackboard.android.util.ContentFormatter;

/**
 * One page of the face (emoji) panel: each face's picture.
 */
public class FaceGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<FaceEmoji> faces;

    public FaceGridAdapter(Context context, List<FaceEmoji> faces) {
        this.context = context;
        this.faces = faces;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused; anything else, including null, leads to a new one.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // The drawable is set again on every bind, so a reused cell shows the face at its new
        // position.
        view.setImageDrawable(ContentFormatter.getFaceDrawable(context, faces.get(position).getId()));
        return view;
    }
}
