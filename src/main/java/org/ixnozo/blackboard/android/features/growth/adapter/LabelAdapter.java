/*
 * ListView adapter over a list of growth labels held by reference. Each row shows the label's tag
 * name, and shows a child icon only for labels that are not leaves. Rows are recycled through
 * convertView, with a holder stored as the view's plain tag, so views are looked up once per
 * inflated row.
 */
package org.ixnozo.blackboard.android.features.growth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravel.logic.http.response.growth.GrowthTagsResponse;

import java.util.List;

import org.ixnozo.blackboard.android.R;

/**
 * Fuction : 标签adapter
 */

public class LabelAdapter extends BaseAdapter {
    private Context context;
    private List<GrowthTagsResponse.GrowthLabel> labels;

    public LabelAdapter(Context context, List<GrowthTagsResponse.GrowthLabel> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a label when the list order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelViewHolder holder = null;
        if (convertView == null) {
            holder = new LabelViewHolder();
            // Inflated with a null parent, so the row root's layout_* attributes are not resolved
            // against the ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_label_list, null);
            holder.labelNameView = (TextView) convertView.findViewById(R.id.tv_label_name);
            holder.childIconView = (ImageView) convertView.findViewById(R.id.iv_child_label);
            holder.backgroundView = (LinearLayout) convertView.findViewById(R.id.ll_bg);
            convertView.setTag(holder);
        } else {
            // The plain tag is safe to cast here because only this adapter sets it, when it
            // inflates the row.
            holder = (LabelViewHolder) convertView.getTag();
        }
        GrowthTagsResponse.GrowthLabel labelInfo = labels.get(position);
        // Non-leaf labels show the child icon. Visibility is set both ways so a recycled row does
        // not keep the previous label's state.
        holder.childIconView.setVisibility(labelInfo.isLeaf() ? View.GONE : View.VISIBLE);
        holder.labelNameView.setText(labelInfo.getTag().getName());
        return convertView;
    }

    private class LabelViewHolder {
        TextView labelNameView;
        ImageView childIconView;
        LinearLayout backgroundView;
    }
}
