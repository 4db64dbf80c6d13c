/*
 * Shows a screen for choosing a class filter and a source filter, keeping the current pair in
 * selectedItems. The pair comes from the launch extras or from the picker's "all" defaults. It is
 * then mirrored in a ContactPicker that fills the recycler view from the contact lists supplied by
 * ContactListPresenter. On confirm, the pair is posted on the RxBus under "NOTIFY_FILTER_CLASS"
 * and the screen closes. selectedItems must be filled before setupViews and loadData run, because
 * both the picker callbacks and the data observer read it.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.common.module.rx.RxBusUtils;
import com.common.module.facade.base.ui.BaseActivity;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.support.ContactPicker;
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.ContactListPresenter;
import org.ixnozo.blackboard.android.model.ContactItem;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class FilterClassActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private ContactPicker picker;
    private ContactListPresenter presenter;

    private String allFilter = "ALL";
    // [0] = selected class, [1] = selected source
    private ContactItem[] selectedItems = new ContactItem[2];

    /**
     * Both items travel as serializable extras; the receiver keeps them only if both arrive as
     * ContactItem.
     */
    public static void start(Context context, ContactItem contactItem, ContactItem sourceItem) {
        Intent intent = new Intent(context, FilterClassActivity.class);
        intent.putExtra("KEY_RECORD_ALL", contactItem);
        intent.putExtra("KEY_RECORD_SOURCE_ALL", sourceItem);
        context.startActivity(intent);
    }

    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_filter_class);
        dispatchDelegateEvent();
        // If only one extra is valid, for example a class but no source, both slots fall back to
        // the "all" items. One is never kept without the other.
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("KEY_RECORD_ALL") != null &&
                    getIntent().getSerializableExtra("KEY_RECORD_ALL") instanceof ContactItem
                    && getIntent().getSerializableExtra("KEY_RECORD_SOURCE_ALL") != null &&
                    getIntent().getSerializableExtra("KEY_RECORD_SOURCE_ALL") instanceof ContactItem) {
                selectedItems[0] = (ContactItem) getIntent().getSerializableExtra("KEY_RECORD_ALL");
                selectedItems[1] = (ContactItem) getIntent().getSerializableExtra("KEY_RECORD_SOURCE_ALL");
            } else {
                selectedItems[0] = ContactPicker.allClassesItem();
                selectedItems[1] = ContactPicker.allSourcesItem();
            }
        }
        setupViews();
        loadData();
    }

    private void setupViews() {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTitleText(R.string.screen);
        titleView.setRightTextBtn(R.string.confirm, v -> {
            // The array itself is posted, not a copy, so subscribers see whatever the callbacks
            // last stored in it.
            RxBusUtils.postEvent("NOTIFY_FILTER_CLASS", selectedItems);
            finish();
        });
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());

        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        picker = new ContactPicker(recyclerView, 0);
        picker.addHeadItems(ContactPicker.ContactItemLists.recordClassOptions());
        picker.addTailItems(ContactPicker.ContactItemLists.privacyOptions());

        ArrayList<String> contactIds = new ArrayList<>();
        contactIds.add(allFilter);
        picker.setSelectedIds(contactIds);
        picker.setCreateDone(false);
        picker.setJoinDone(false);

        // The picker's create callback sets the source (slot 1), and both the delete and join
        // callbacks set the class (slot 0). The join callback also calls resetSelection instead of
        // highlighting the chosen class.
        picker.setCreatePopup(item -> {
            selectedItems[1] = item;
            picker.selectSource(item);
        });
        picker.setDeletePopup(item -> {
            selectedItems[0] = item;
            picker.selectClass(item);
        });
        picker.setJoinPopup(item -> {
            selectedItems[0] = item;
            picker.resetSelection();
        });

        picker.setTitleRes(R.string.growth_can_send_class);
    }


    private void loadData() {
        presenter = new ContactListPresenter();
        // Null data is ignored. Otherwise the "CanSpeakData" list is refreshed with true and the
        // "JoinData" list with false. After each refresh, the stored source and class are selected
        // again so the picker matches selectedItems.
        presenter.getContacts().observe(this, data -> {
            if (data != null) {
                ArrayList<ContactItem> createData = data.get("CanSpeakData");
                picker.refreshSections(this, createData, true);
                picker.selectSource(selectedItems[1]);
                picker.selectClass(selectedItems[0]);

                ArrayList<ContactItem> joinData = data.get("JoinData");
                picker.refreshSections(this, joinData, false);
                picker.selectSource(selectedItems[1]);
                picker.selectClass(selectedItems[0]);
            }
        });
        // Loading is requested only after the observer is registered, so the result is handled by
        // the callback above.
        presenter.loadContacts();
    }
}
