/*
 * Picker that lets the user choose which members to share and returns the chosen ids to the
 * calling screen. It reads the member list from the "userList" extra and the starting selection
 * from "userIdList", then toggles ids in selectedIds on row taps and through the title's
 * select-all button. Confirm sends selectedIds back under "extra_user_id" with result code 100.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.module.facade.base.ui.BaseActivity;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.adapter.UserListAdapter;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class ClassMembersShareListActivity extends BaseActivity {

    private TitleView titleView;
    private Button confirmButton;
    private RecyclerView recyclerView;

    private List<User> members = new ArrayList<>();
    private ArrayList<String> selectedIds;
    private UserListAdapter memberAdapter;

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.share_member_list_activity);
        // onForeground must run first because it assigns titleView, which onBackground uses
        // through updateTitleButton.
        onForeground();
        onBackground();
    }

    /**
     * Compares counts only: when as many ids are selected as there are members the button offers
     * no_select, otherwise common_select_all.
     */
    private void updateTitleButton() {
        if (selectedIds != null) {
            if (selectedIds.size() == members.size()) {
                titleView.getRightTextBtn().setText(R.string.no_select);
            } else {
                titleView.getRightTextBtn().setText(R.string.common_select_all);
            }
        } else {
            titleView.getRightTextBtn().setText(R.string.common_select_all);
        }
    }

    /**
     * Example with 10 members: 4 selected become all 10, and pressing again with 10 selected
     * clears the list.
     */
    private void toggleSelectAll() {
        if (selectedIds != null) {
            if (selectedIds.size() != members.size()) {
                selectedIds.clear();
                for (User u : members) {
                    selectedIds.add(u.getId());
                }
            } else {
                selectedIds.clear();
            }
        }

        memberAdapter.notifyDataSetChanged();
        updateConfirmButton();
        updateTitleButton();
    }

    private void updateConfirmButton() {
        if (!selectedIds.isEmpty()) {
            // For example, three selected ids give the confirm text followed by a tab and "(3)";
            // an empty selection hides the button.
            confirmButton.setText(getString(R.string.confirm) + "\t(" + selectedIds.size() + ")");
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    private void onForeground() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleText(R.string.share_members);
        titleView.setRightTextBtn(R.string.no_select, view -> toggleSelectAll());
        titleView.showBackBtn().setBackBtnOnClick(view -> finish());
    }

    private void onBackground() {
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        recyclerView = (RecyclerView) findViewById(R.id.user_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        Intent intent = getIntent();
        members = (ArrayList<User>) intent.getSerializableExtra("userList");
        selectedIds = intent.getStringArrayListExtra("userIdList");
        // Guarantees a non-null list, which updateConfirmButton relies on when it calls isEmpty.
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }

        if (members != null) {
            memberAdapter = new UserListAdapter(this, R.layout.share_member_grid_item, members, selectedIds);
            recyclerView.setAdapter(memberAdapter);

            // Row tap handler: adds or removes that member's id, then refreshes the title, the
            // confirm button and the list.
            memberAdapter.setViewMap((position, view) -> {

                User user = members.get(position);
                if (user != null) {
                    if (selectedIds.contains(user.getId())) {
                        selectedIds.remove(user.getId());
                    } else {
                        selectedIds.add(user.getId());
                    }
                    updateTitleButton();
                    updateConfirmButton();
                    memberAdapter.notifyDataSetChanged();
                }
            });
            updateTitleButton();
        }
        confirmButton.setOnClickListener(new ClassMembersShareListClickListener(this));

        updateConfirmButton();
    }

    final void onConfirmClick(View view) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("extra_user_id", selectedIds);
        // Result code 100 is the value ClassMembersShareActivity.onActivityResult tests for.
        setResult(100, intent);
        finish();
    }
}
