/*
 * Shows quality labels as a grouped list whose groups stay expanded, and returns the tapped child
 * label's name to the host activity. The group list is shared with `GroupedLabelAdapter`.
 * `setGroups` refills it in place and re-expands every group once the view exists, and
 * `onCreateView` expands any groups already present. Child taps reach `onChildClick` through
 * `QualityLabelChildClickListener`, which finishes the activity with result code 4372 and a
 * one-entry `label_array`.
 */
package org.ixnozo.blackboard.android.features.growth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseFragment;
import com.ixravel.logic.http.response.growth.GrowthTagsResponse;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.adapter.GroupedLabelAdapter;
import org.ixnozo.blackboard.android.features.message.common.widget.ConnectTextView;

/**
 * 素质标签树列表页
 */
public class QualityLabelListFragment extends BaseFragment {
    /**
     * The same list object backs the adapter, so it is refilled rather than replaced.
     */
    private List<GrowthTagsResponse.GrowthLabel> groups = new ArrayList<>();
    private GroupedLabelAdapter adapter;
    @BindView(R.id.elv_label_list)
    ExpandableListView elvLabelList;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_quality_label_list, null);
        bindViews(view);
        initList();
        adapter.notifyDataSetChanged();
        // Expands the groups that `setGroups` stored before the view existed.
        for (int i = 0; i < groups.size(); i++) {
            elvLabelList.expandGroup(i);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initList() {
        // The footer is added before `setAdapter`, as older `ListView` versions require.
        elvLabelList.addFooterView(createFooterView());
        adapter = new GroupedLabelAdapter(hostContext, groups);
        elvLabelList.setAdapter(adapter);
        // Null removes the default expand/collapse arrow.
        elvLabelList.setGroupIndicator(null);
        elvLabelList.setOnGroupClickListener(QualityLabelGroupClickListener.INSTANCE);
        elvLabelList.setOnChildClickListener(new QualityLabelChildClickListener(this));
    }

    final boolean onChildClick(ExpandableListView parent,
                               View v,
                               int groupPosition,
                               int childPosition,
                               long id) {
        if (groupPosition <= groups.size()) {
            List<GrowthTagsResponse.GrowthLabel> labels = groups.get(groupPosition).getChildren();
            GrowthTagsResponse.GrowthLabel selectedLabel = labels.get(childPosition);
            ArrayList<String> list = new ArrayList<>();
            String str = selectedLabel.getTag().getName();
            list.add(str);
            Intent intent = new Intent();
            intent.putExtra("label_array", list);
            getActivity().setResult(4372, intent);
            getActivity().finish();
        }
        return false;
    }

    private ViewGroup createFooterView() {
        ViewGroup footer = (ViewGroup) LayoutInflater.from(hostContext).inflate(R.layout.quality_label_footer_view, null);
        ConnectTextView understandQuality = (ConnectTextView) footer.findViewById(R.id.create_label);
        understandQuality.setText(R.string.understand_quality);
        // 20 pixels of top padding separate the footer text from the last group.
        understandQuality.setPadding(0, 20, 0, 0);
        return footer;
    }

    public void setGroups(List<GrowthTagsResponse.GrowthLabel> newGroups) {
        this.groups.clear();
        this.groups.addAll(newGroups);
        // Before `onCreateView` both are null; the groups are then only stored and are expanded
        // later in `onCreateView`.
        if (this.adapter != null && this.elvLabelList != null) {
            this.adapter.notifyDataSetChanged();
            for (int i = 0; i < groups.size(); i++) {
                elvLabelList.expandGroup(i);
            }
        }

    }

    /**
     * Returning true tells `ExpandableListView` the group click was handled, so it does not toggle
     * the group's expansion.
     */
    static final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
