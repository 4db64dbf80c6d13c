/*
 * Grid adapter that shows one image per drawable name. getView looks up each name as a drawable
 * resource in the app package at runtime, falls back to img_class when no match is found, and
 * passes the id to ImageLoaderUtils. Recycled cells keep their ImageView in a holder stored as a
 * keyed tag.
 */
package org.ixnozo.blackboard.android.support.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

public class DrawableNameAdapter extends BaseAdapter {

  private static class NameViewHolder {
    ImageView imageView;
  }

  private Context context;
  private List<String> names;

  public DrawableNameAdapter(Context context, List<String> names) {
    this.context = context;
    this.names = names;
  }

  @Override
  public int getCount() {
    return names.size();
  }

  @Override
  public Object getItem(int position) {
    return names.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is simply the position, so ids do not follow an item if the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    NameViewHolder holder;
    if (convertView == null) {
      holder = new NameViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.grid_face_item, null);
      holder.imageView = convertView.findViewById(R.id.image_photo);
      // The holder is stored under the R.layout.activity_main tag key, and the else branch must
      // read it back with the same key.
      convertView.setTag(R.layout.activity_main, holder);
    } else {
      holder = (NameViewHolder) convertView.getTag(R.layout.activity_main);
    }
    // getIdentifier returns 0 when no drawable has that name. For example, "abc" resolves only if
    // a drawable named abc exists in this package.
    int redId = context.getResources().getIdentifier(
            names.get(position), "drawable", context.getPackageName());
    if (redId == 0) {
      redId = R.drawable.img_class;
    }
    ImageLoaderUtils.loadImageResource(context, redId, holder.imageView);
    return convertView;
  }
}
