/*
 * Lets the user pick one growth label and returns the result to the calling screen. start passes
 * the names the caller has already chosen, and initAdapter takes them as selectedLabels.
 * initAdapter also loads the personal labels from GrowthRecordFacade into a list that LabelAdapter
 * shares. Tapping a row adds its name unless it is already present, then finishes with result code
 * 4372 and the full name list. Long-pressing a row offers deletion. The footer opens
 * CreateLabelActivity, and its result inserts a new row at the top.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.GrowthRecordFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.growth.GrowthTagsResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.activity.CreateLabelActivity;
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper;
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.LabelAdapter;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

/**
 * 签到力标签选择
 */

public class AddPunchTagActivity extends BaseActivity {

    @BindView(R.id.title_view)
    TitleView titleView;
    @BindView(R.id.rv_label)
    RecyclerView rvLabel;

    /**
     * Same list instance the adapter displays, so every change here needs notifyDataSetChanged
     * before the rows update.
     */
    private List<LabelAdapter.LabelItem> labels;
    /**
     * Names returned to the caller. It starts with those passed in and grows by at most one per
     * visit, because each tap finishes the activity.
     */
    private List<String> selectedLabels;
    private LabelAdapter adapter;


    /**
     * The list is stored under label_array; the cast throws ClassCastException for a list type
     * that is not Serializable.
     */
    public static void start(Activity activity, List<String> labelArray, int requestCode) {
        Intent starter = new Intent(activity, AddPunchTagActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("label_array", (Serializable) labelArray);
        starter.putExtras(bundle);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);

        // Order matters: ButterKnife.bind needs the inflated layout, initAdapter needs rvLabel
        // bound, and setupListeners needs the adapter that initAdapter creates.
        setContentView(R.layout.activity_add_punch_tag);
        ButterKnife.bind(this);
        initAdapter();
        setupTitle();
        setupListeners();
    }

    private void setupListeners(){
        adapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) (adapter, view, position) -> {
            // A tap always returns a result. A name already selected only shows a toast, so
            // selected [a, b] and a tap on b returns [a, b], while a tap on c returns [a, b, c].
            if (selectedLabels.contains(labels.get(position).getName())) {
                ToastHelper.show(R.string.growth_label_exist_tips);
            } else {
                selectedLabels.add(labels.get(position).getName());
            }
            Intent intent = new Intent();
            intent.putExtra("label_array", (Serializable) selectedLabels);
            // The caller must check for result code 4372; the intent carries every selected name,
            // not only the tapped one.
            setResult(4372, intent);
            finish();
        });
        // Long press asks to delete the label; returning true keeps the click from also firing.
        adapter.setOnItemLongClickListener((BaseQuickAdapter.OnItemLongClickListener) (adapter, view, position) -> {
            if (labels.get(position) != null) {
                confirmDelete(labels.get(position));
            }
            return true;
        });
    }

    private void confirmDelete(LabelAdapter.LabelItem label){
        CommonDialogService
                .getInstance()
                .createDialog(this)
                .setTitle(R.string.tips_title)
                .setMessage(getString(R.string.make_sure_delete_label, label.getName()))
                .addButton(R.string.cancel, CommonDialog::dismiss, null)
                .addButton(R.string.confirm, (dialog) -> {
                    // On confirm, checkTagUsage is called with the row's id. Only a response whose
                    // isSuccessful is true removes the row from labels and shows the delete toast;
                    // any other response changes nothing.
                    GrowthRecordFacade.getInstance()
                            .checkTagUsage(label.getId())
                            .a(new ValueListener.ValueListenerBase() {
                        @Override
                        public void onValue(Object o) {
                            // The listener hands back an Object, so the response is cast to
                            // BooleanResponse before it is handled.
                            handleResult((BooleanResponse) o);
                        }

                        public void handleResult(BooleanResponse response) {
                            if (response.isSuccessful()) {
                                labels.remove(label);
                                adapter.notifyDataSetChanged();
                                ToastHelper.show(R.string.common_delete_success);
                            }
                        }
                    });
                    // The dialog closes without waiting for the request, so the row may disappear
                    // some time after it is gone.
                    dialog.dismiss();
                }, null)
        .show(getSupportFragmentManager(), "delete_label_dialog");
    }

    //初始化数据
    private void initAdapter(){
        selectedLabels = new ArrayList<>();
        labels = new ArrayList<>();
        // The adapter keeps this very list, so later loads and inserts into labels reach the
        // RecyclerView.
        adapter = new LabelAdapter(this,labels);
        rvLabel.setAdapter(adapter);
        // The footer holds the add-label entry below the label rows.
        adapter.addFooterView(createFooterView());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvLabel.setLayoutManager(layoutManager);
        if(getIntent()!=null){
            // Replaces the empty list with the caller's names; getStringArrayListExtra may return
            // null when the extra is absent, in which case the empty list is kept.
            ArrayList<String> extraLabels = getIntent().getStringArrayListExtra("label_array");
            if (extraLabels != null) {
                selectedLabels = extraLabels;
            }
        }
        // Loading starts only after the adapter and selected names exist, because its callback
        // fills labels and refreshes the adapter.
        loadLabels();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not requestCode; 4373 together with data is read as a
        // newly created label.
        if (resultCode == 4373 && data != null) {
            GrowthTagsResponse.GrowthLabel growthLabel = (GrowthTagsResponse.GrowthLabel)data.getSerializableExtra("label_bean");
            // The new row gets only a name, and its id stays null, unlike rows built in
            // loadLabels.
            LabelAdapter.LabelItem item = new LabelAdapter.LabelItem();
            item.setName(growthLabel.getTag().getName());
            // Inserting at index 0 and scrolling there puts the new label in view at the top.
            labels.add(0,item);
            adapter.notifyDataSetChanged();
            rvLabel.smoothScrollToPosition(0);
        }
    }

    // 创建底部View
    private ViewGroup createFooterView() {
        ViewGroup footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout
                .label_footer_view, null);
        TextView tvAddLabel = (TextView) footerView.findViewById(R.id
                .tv_add_new_label);
        tvAddLabel.setText(R.string.add_label);
        footerView.findViewById(R.id.create_label).setVisibility(View.GONE);  // the growth lists' row
        AccessibilityHelper.setDescriptionFromRes(tvAddLabel,R.string.add_tag_20050_1);
        // 点击事件
        tvAddLabel.setOnClickListener(this::onAddClick);
        return footerView;
    }

    /**
     * action 2 travels as an extra for CreateLabelActivity, and request code 2 is not compared
     * when the result comes back.
     */
    final void onAddClick(View view) {
        Intent intent = new Intent(this, CreateLabelActivity.class);
        intent.putExtra("action", 2);
        startActivityForResult(intent, 2);
    }

    private void setupTitle() {
        titleView.setTitleText(R.string.selection_label);
        titleView.showBackBtn()
                .setBackBtnPadding(R.string.back_20050_2)
                .setBackBtnOnClick((view) -> finish());
    }

    private void loadLabels() {
        // The callback rebuilds the list contents from the response rather than appending to them.
        addDisposable(GrowthRecordFacade.getInstance().getGrowthTags()
                .a(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object o) {
                handleResponse((GrowthTagsResponse)o);
            }

            public void handleResponse(GrowthTagsResponse response) {
                if (response != null) {
                    // Clearing first keeps a reload from duplicating rows.
                    labels.clear();
                    // With no personal labels the method returns after clearing and before
                    // notifyDataSetChanged.
                    if (response.getPersonal() == null || response.getPersonal().isEmpty()) {
                        return;
                    }
                    for (GrowthTagsResponse.GrowthLabel item : response.getPersonal()) {
                        LabelAdapter.LabelItem i = new LabelAdapter.LabelItem();
                        i.setName(item.getTag().getName());
                        // The row id comes from treeId, and confirmDelete later passes it to
                        // checkTagUsage.
                        i.setId(item.getTreeId());
                        labels.add(i);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }));
    }
}
