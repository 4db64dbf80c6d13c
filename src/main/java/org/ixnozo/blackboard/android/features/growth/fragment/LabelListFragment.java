/*
 * Shows one level of a growth label tree and lets the user go deeper, pick a label, create a
 * personal label or delete one. `newInstance` packs level, type, child labels and action into
 * arguments, and `onCreate` reads them back. `onCreateView` then builds the list, the footer, the
 * delete popup and the optional pick listener. A tapped leaf ends the host activity with its name.
 * A tapped branch goes to the host through `OnLabelPickListener`. A long press stores a personal
 * label in `selectedLabel`, and the popup's delete click sends it to `onClick`.
 */
package org.ixnozo.blackboard.android.features.growth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseFragment;
import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.facade.GrowthRecordFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.growth.GrowthTagsResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.adapter.LabelAdapter;
import org.ixnozo.blackboard.android.features.growth.activity.CreateLabelActivity;
import org.ixnozo.blackboard.android.features.growth.support.DeletePopup;

/**
 * 标签列表
 */
public class LabelListFragment extends BaseFragment implements View.OnClickListener
        , AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Tree depth of this page, defaulting to 1 in `onCreate` when the key is missing. Only level 1
     * ignores the passed child labels and can show the create footer.
     */
    private int level;
    private int action;//1是成长记录，2是综合活动记录
    private String labelType;
    /**
     * This same list object is handed to `LabelAdapter`, so inserts, removals and `setLabels`
     * change it in place and only need `notifyDataSetChanged`.
     */
    private List<GrowthTagsResponse.GrowthLabel> labels = new ArrayList<>();
    private LabelAdapter adapter;
    private DeletePopup popupMenu;
    /**
     * Written by `onItemLongClick` and read by `onClick` when the popup's delete button is
     * pressed.
     */
    private GrowthTagsResponse.GrowthLabel selectedLabel;
    @BindView(R.id.lv_label_list)
    ListView lvLabelList;


    /**
     * Set only when the host activity implements `OnLabelPickListener`; while null, tapping a
     * non-leaf label does nothing.
     */
    private OnLabelPickListener pickListener;

    /**
     * 创建一个标签列表页面。
     *
     * @param level     标签等级，一级角色标签, 或者更深层级。
     * @param labelType 标签类型, 角色标签或个人标签。
     * @return LabelListFragment 标签列表页面。
     */
    public static LabelListFragment newInstance(int level, String labelType) {
        // Passes -1 as action, so no action key is stored and `onCreate` falls back to 1.
        return newInstance(level, labelType, null, -1);
    }

    public static LabelListFragment newInstance(int level, String labelType, int action) {
        return newInstance(level, labelType, null, action);
    }

    /**
     * @param level     标签等级。
     * @param labelType 标签类型, 角色标签或个人标签。
     * @param labels    上一级选中标签的子一级标签。
     * @param action    1是成长记录，2是综合活动记录。
     * @return LabelListFragment 标签列表页面。
     */
    public static LabelListFragment newInstance(int level, String labelType
            , List<GrowthTagsResponse.GrowthLabel> labels, int action) {
        LabelListFragment fragment = new LabelListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        bundle.putString("label_type", labelType);
        // The cast needs a `Serializable` list implementation at runtime, for example `ArrayList`,
        // or it throws `ClassCastException`.
        if (labels != null) bundle.putSerializable("label_bean", (Serializable) labels);
        // -1 marks "no action given", so the key is omitted rather than stored as -1.
        if (action != -1) bundle.putInt("action", action);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            level = getArguments().getInt("level", 1);
            labelType = getArguments().getString("label_type", "PERSONAL");
            // Only deeper pages take child labels from the arguments; a level-1 page keeps its
            // empty list until `setLabels` fills it.
            if (level != 1) labels = (List<GrowthTagsResponse.GrowthLabel>) getArguments().get("label_bean");
            action = getArguments().getInt("action", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_label_list, null);
        bindViews(view);
        initList();
        this.popupMenu = new DeletePopup(getActivity());
        // The popup's delete click is delivered to this fragment's `onClick`.
        this.popupMenu.setOnDeleteClickListener(this);
        if (getActivity() instanceof OnLabelPickListener) pickListener = (OnLabelPickListener) getActivity();
        adapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initList() {
        // The footer exists only on the root page of personal labels. It is added before
        // `setAdapter`, which `ListView` needs on older platform versions, and it sits after the
        // labels, which is why the click handlers check `position < labels.size()`.
        if ("PERSONAL".equals(labelType) && level == 1) lvLabelList.addFooterView(createFooterView());
        adapter = new LabelAdapter(hostContext, labels);
        lvLabelList.setAdapter(adapter);
        lvLabelList.setOnItemClickListener(this);
        lvLabelList.setOnItemLongClickListener(this);
    }

    private ViewGroup createFooterView() {
        ViewGroup footer = (ViewGroup) LayoutInflater.from(hostContext).inflate(R.layout.label_footer_view, null);
        TextView createLabel = (TextView) footer.findViewById(R.id.create_label);
        // Action 1 shows the growth-record wording; any other value shows the activity-record
        // wording.
        createLabel.setText(action == 1 ? R.string.create_label_from_growth : R.string.create_label_from_activities);
        createLabel.setOnClickListener(new LabelListClickListener(this));
        footer.findViewById(R.id.tv_add_new_label).setVisibility(View.GONE);  // the punch tags' row
        return footer;
    }

    /**
     * Called from the footer through `LabelListClickListener`. The created label comes back in
     * `onActivityResult`, which checks only the result code, not request code 2.
     */
    final void onCreateLabelClick(View view) {
        Intent intent = new Intent(hostContext, CreateLabelActivity.class);
        intent.putExtra("action", action);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        // Positions at or beyond `labels.size()` belong to the footer row and are ignored.
        if (position < labels.size()) {
            GrowthTagsResponse.GrowthLabel selectedLabel = labels.get(position);
            // A leaf ends selection: the host activity receives result code 4372 with the label's
            // name as the only entry of `label_array`, and then finishes.
            if (selectedLabel.isLeaf()) {
                ArrayList<String> list = new ArrayList<>();
                String str = selectedLabel.getTag().getName();
                list.add(str);
                Intent intent = new Intent();
                intent.putExtra("label_array", list);
                getActivity().setResult(4372, intent);
                getActivity().finish();
            } else dispatchLabelPicked(level + 1, labels.get(position));
        }
    }

    /**
     * 个人标签删除，角色标签不可删
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (position < labels.size()) {
            selectedLabel = labels.get(position);
            // Only PERSONAL labels can be deleted. A long press while the popup is showing closes
            // it instead of opening it again.
            if (selectedLabel.getType().equals("PERSONAL")) {
                if (!popupMenu.isShowing()) popupMenu.showAt(view); else popupMenu.dismiss();
            }
        }
        // Returning true consumes the long press even when no popup is shown.
        return true;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        // With no earlier long press, `selectedLabel` is null and the click does nothing. After
        // `checkTagUsage` answers, the label is dropped from the local list and the popup closed
        // only if the response is successful; otherwise the popup stays open.
        if (selectedLabel != null)
            GrowthRecordFacade.getInstance().checkTagUsage(selectedLabel.getTreeId()).subscribe(new ValueListener.ValueListenerBase() {
                @Override
                public void onValue(Object o) {
                    onDeleteResponse((BooleanResponse) o);
                }

                public void onDeleteResponse(BooleanResponse response) {
                    if (response.isSuccessful()) {
                        labels.remove(selectedLabel);
                        popupMenu.dismiss();
                        adapter.notifyDataSetChanged();
                        ToastHelper.show(R.string.common_delete_success);
                    }
                }
            });
    }

    /**
     * `level` is the depth being opened. It equals 1 only when the caller's page had level 0; for
     * example, a level-1 page passes 2 and reaches `onLabelPicked`.
     */
    private void dispatchLabelPicked(int level, GrowthTagsResponse.GrowthLabel label) {
        if (pickListener != null) {
            if (level == 1) pickListener.onRootLabelPicked(); else pickListener.onLabelPicked(label);
        }
    }

    /**
     * 接收创建好的标签，刷新列表。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A created label is inserted at the top and the list scrolls there so it is visible.
        if (resultCode == 4373 && data != null) {
            GrowthTagsResponse.GrowthLabel label = (GrowthTagsResponse.GrowthLabel) data.getSerializableExtra("label_bean");
            labels.add(0, label);
            adapter.notifyDataSetChanged();
            lvLabelList.smoothScrollToPosition(0);
        }
    }

    /**
     * Copies into the existing list rather than replacing it, so an adapter created before or
     * after this call still sees the new contents. Before `onCreateView`, `adapter` is null and
     * the refresh is skipped.
     */
    public void setLabels(List<GrowthTagsResponse.GrowthLabel> newLabels) {
        this.labels.clear();
        this.labels.addAll(newLabels);
        if (this.adapter != null) this.adapter.notifyDataSetChanged();
    }

    /**
     * 标签选择接口。
     */
    public interface OnLabelPickListener {

        /**
         * Called only when the depth passed to `dispatchLabelPicked` is 1.
         */
        void onRootLabelPicked();

        void onLabelPicked(GrowthTagsResponse.GrowthLabel label);

    }
}
