/*
 * Adapts a list of labels to an expandable list: each label is a group row showing its tag name,
 * and its children are rows showing their own tag names with the child icon hidden. Group and
 * child ids are their positions, and row holders are kept on recycled views under a keyed tag.
 */
package org.ixnozo.blackboard.android.features.growth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravel.logic.http.response.growth.GrowthTagsResponse;

import java.util.List;

import org.ixnozo.blackboard.android.R;

public class GroupedLabelAdapter extends BaseExpandableListAdapter {

  /**
   * May be null, which the count and getter methods treat as an empty list.
   */
  private List<GrowthTagsResponse.GrowthLabel> groups;
  private Context context;

  public GroupedLabelAdapter(Context context,
      List<GrowthTagsResponse.GrowthLabel> groups) {
    this.context = context;
    this.groups = groups;
  }

  @Override
  public int getGroupCount() {
    return groups == null ? 0 : groups.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // A null list or null group gives 0; otherwise the group's children list is read directly.
    return groups == null || groups.get(groupPosition) == null ? 0
        : groups.get(groupPosition).getChildren().size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groups == null ? null : groups.get(groupPosition);
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return groups == null || groups.get(groupPosition) == null ? null
        : groups.get(groupPosition).getChildren().get(childPosition);
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Positions double as ids, and hasStableIds returns true, so ids follow positions rather than
    // labels.
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    GroupViewHolder holder = null;
    if (convertView == null) {
      convertView =
          LayoutInflater.from(context).inflate(R.layout.item_quality_label_group, null);
      holder = new GroupViewHolder();
      holder.labelName = (TextView) convertView.findViewById(R.id.tv_label_name);
      // The holder is stored under a keyed tag; View.setTag with a key needs a resource id, and a
      // layout id satisfies that.
      convertView.setTag(R.layout.activity_main, holder);
    } else {
      holder = (GroupViewHolder) convertView.getTag(R.layout.activity_main);
    }
    // The group row shows the name of the group's tag.
    GrowthTagsResponse.GrowthLabel group = groups.get(groupPosition);
    // A null group shows empty text instead of a name.
    holder.labelName.setText(group == null ? "" : group.getTag().getName());
    return convertView;
  }

  class GroupViewHolder {

    TextView labelName;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {
    ChildViewHolder holder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_label_list, null);
      holder = new ChildViewHolder();
      holder.labelName = (TextView) convertView.findViewById(R.id.tv_label_name);
      holder.childIcon = (ImageView) convertView.findViewById(R.id.iv_child_label);
      holder.background = (LinearLayout) convertView.findViewById(R.id.ll_bg);
      convertView.setTag(R.layout.activity_main, holder);
    } else {
      holder = (ChildViewHolder) convertView.getTag(R.layout.activity_main);
    }
    // Child text comes straight from the group's children list at the given positions.
    holder.labelName
        .setText(groups.get(groupPosition).getChildren().get(childPosition).getTag().getName());
    // Hidden on every bind, so recycled rows never show the icon.
    holder.childIcon.setVisibility(View.GONE);
    return convertView;
  }

  class ChildViewHolder {

    TextView labelName;
    ImageView childIcon;
    LinearLayout background;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Every child row can be selected, so child clicks reach the list's click listener.
    return true;
  }
}
