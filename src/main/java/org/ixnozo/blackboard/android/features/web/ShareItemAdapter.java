/*
 * Backs the share grids of WebShareView. Each position maps one-to-one to an element of the given
 * list, and that item's icon resource and label are bound into an item_web_share cell.
 */
package org.ixnozo.blackboard.android.features.web;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.ixnozo.blackboard.android.R;

public class ShareItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<WebShareView.ShareItem2> items;

    public ShareItemAdapter(Context context, List<WebShareView.ShareItem2> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow list order and are not tied to an item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell from the grid is reused and only a missing one is inflated. The two
        // child lookups still run on every bind because no holder is kept.
        if (convertView == null) {
            // Inflated without a parent, so the cell's root XML layout attributes are not applied
            // here.
            convertView = inflater.inflate(R.layout.item_web_share, null);
        }
        WebShareView.ShareItem2 item = items.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.share_icon);
        TextView textView = (TextView) convertView.findViewById(R.id.share_title);
        imageView.setImageResource(item.getIconRes());
        textView.setText(item.getLabel());
        return convertView;
    }
}
