/*
 * Turns the serialized member list passed in the intent extra "locationFailedMember" into plain
 * text rows for a ListView, one row per member. Only the title bar's back button acts; the list
 * itself has no click handling or other state.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.common.module.facade.base.ui.BaseActivity;
import com.ixravel.logic.model.UnregisterUser;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

/**
 * Members whose address could not be placed on the address map: each with its name and the
 * address as given.
 */
public class LocationFailedListActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_location_failed_list);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleText(R.string.location_failed_list);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());

        // The cast is unchecked, so the extra must hold a List of UnregisterUser. A missing extra
        // gives null, which leaves rows empty and shows a blank list rather than failing.
        List<UnregisterUser> users = (List<UnregisterUser>) getIntent().getSerializableExtra("locationFailedMember");
        List<String> rows = new ArrayList<>();
        if (users != null) {
            for (UnregisterUser user : users) {
                // Name and address are joined by two spaces. A null field prints as the text
                // "null" through string concatenation.
                rows.add(user.getName() + "  " + user.getAddress());
            }
        }
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
