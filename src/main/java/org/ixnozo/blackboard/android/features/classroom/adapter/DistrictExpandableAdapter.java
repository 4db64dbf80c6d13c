/*
 * Backs an expandable list of districts. The top level is a list of DistrictItem groups, and each
 * group's children come from a map keyed by the group's position. Group rows show the name and an
 * arrow that points up when expanded and down when collapsed; the arrow is kept invisible for
 * groups whose ad code passes isMunicipality. The count and lookup methods treat a null list or
 * map, or a missing map entry, as empty, while the two view methods read the data without those
 * checks.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.district.DistrictItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixnozo.blackboard.android.R;

public class DistrictExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<DistrictItem> districts;
    /**
     * Keys are group positions, not ad codes, so the map must be rebuilt if the group list is
     * reordered.
     */
    private Map<Integer, List<DistrictItem>> childrenByGroup;

    public DistrictExpandableAdapter(Context context, List<DistrictItem> groupData, Map<Integer, List<DistrictItem>> childrenByGroup) {
        this.context = context;
        this.districts = groupData;
        this.childrenByGroup = childrenByGroup;
    }

    /**
     * Returns true only on an exact string match with one of the five listed codes; null or any
     * other value gives false. The list is built again on each call.
     */
    public static boolean isMunicipality(String adCode) {
        List<String> municipalities = new ArrayList<>();
        municipalities.add("110000");
        municipalities.add("120000");
        municipalities.add("310000");
        municipalities.add("500000");
        municipalities.add("710000");
        for (String item : municipalities) {
            if (item.equals(adCode)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getGroupCount() {
        return districts == null ? 0 : districts.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A group with no map entry reports zero children, so expanding it shows nothing.
        if (childrenByGroup == null || childrenByGroup.get(i) == null) return 0;
        return childrenByGroup.get(i).size();
    }

    @Override
    public Object getGroup(int i) {
        if (districts == null) return null;
        return districts.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // Returns null instead of throwing when the group has no children list; an out-of-range
        // child index still throws.
        if (childrenByGroup == null || childrenByGroup.get(i) == null) return null;
        return childrenByGroup.get(i).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Positions double as ids, and hasStableIds returning true assumes the data does not shift
        // while the list is shown.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        DistrictGroupViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_district_group, null);
            viewHolder = new DistrictGroupViewHolder();
            viewHolder.root = (LinearLayout) convertView.findViewById(R.id.ll_bg);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DistrictGroupViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(districts.get(i).getName());
        // b is the expanded flag that the list view passes in.
        viewHolder.arrowView.setImageResource(b ? R.drawable.icon_16px_arrow_up : R.drawable.icon_16px_arrow_down);
        // INVISIBLE keeps the arrow's space, so names stay aligned with the rows that show an
        // arrow.
        viewHolder.arrowView.setVisibility(isMunicipality(districts.get(i).getAdcode()) ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
        DistrictChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_district_child, null);
            viewHolder = new DistrictChildViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.root = (LinearLayout) convertView.findViewById(R.id.ll_bg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DistrictChildViewHolder) convertView.getTag();
        }
        // Assumes the group has a children list; this relies on getChildrenCount having reported
        // children for the group.
        viewHolder.nameView.setText(childrenByGroup.get(i).get(i1).getName());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    class DistrictGroupViewHolder {
        TextView nameView;
        ImageView arrowView;
        LinearLayout root;

    }

    class DistrictChildViewHolder {
        TextView nameView;
        LinearLayout root;
    }

}
