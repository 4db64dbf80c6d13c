/*
 * Shows address groups as list rows, each labelled with a name and a head count. The parallel
 * lists names and groups share one index per row, so getView, getCount and getDistribution all
 * rely on them staying the same length. The constructor copies every map entry in. reload rebuilds
 * both lists, skips entries with an empty key and folds their counts into a trailing catch-all
 * row, then redraws the list.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.ixravel.commons.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.activity.AddressDistributionActivity;

public class AddressDistributionAdapter extends BaseAdapter {

    private Context context;

    /**
     * Row labels; the constructor and reload always add to names and groups together, so
     * names.get(i) pairs with groups.get(i).
     */
    private List<String> names = new ArrayList<>();
    private List<AddressDistributionActivity.AddressGroup> groups = new ArrayList<>();

    public AddressDistributionAdapter(Context context, Map<String, AddressDistributionActivity.AddressGroup> data) {
        this.context = context;

        for (Map.Entry<String, AddressDistributionActivity.AddressGroup> map : data.entrySet()) {
            // The label comes from the first item's area name, so every group passed in needs at
            // least one item, and that item must be a PoiItem.
            PoiItem item = (PoiItem) map.getValue().getItems().get(0);
            names.add(item.getAdName());
            groups.add(map.getValue());
        }
    }

    public void reload(Map<String, AddressDistributionActivity.AddressGroup> data, int restCount) {
        names.clear();
        groups.clear();

        for (Map.Entry<String, AddressDistributionActivity.AddressGroup> map : data.entrySet()) {
            if (StringUtils.isNotEmpty(map.getKey())) {
                PoiItem item = (PoiItem) map.getValue().getItems().get(0);
                names.add(item.getAdName());
                groups.add(map.getValue());
            } else {
                // Groups without a key get no row of their own; for example, restCount 3 plus an
                // unkeyed group of 2 gives the final row a count of 5.
                restCount += map.getValue().getCount();
            }
        }

        // The catch-all row is appended last even when nothing was folded into it, and its group
        // carries no items.
        names.add(context.getString(R.string.other));
        groups.add(new AddressDistributionActivity.AddressGroup(new ArrayList<>(), restCount));

        notifyDataSetChanged();
    }

    public AddressDistributionActivity.AddressGroup getDistribution(int index) {
        return groups.get(index);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DistributionViewHolder viewHolder;

        // A view whose keyed tag is missing is inflated afresh rather than reused.
        if (view == null || view.getTag(R.layout.activity_main) == null) {
            viewHolder = new DistributionViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_distribution, null);
            viewHolder.textView = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(R.layout.activity_main, viewHolder);
        } else {
            viewHolder = (DistributionViewHolder) view.getTag(R.layout.activity_main);
        }

        String name = names.get(i);
        String value = groups.get(i).getCount() + "";

        // Labels longer than four characters are cut to the first four plus an ellipsis; for
        // example, a six-character name shows four characters and then the ellipsis.
        if (name.length() > 4){
            name = name.substring(0, 4) + "…";
        }

        viewHolder.textView.setText(String.format("%s %s 人", name, value));
        return view;
    }

    private class DistributionViewHolder {
        TextView textView;
    }
}
