/*
 * Lets the user pick members from a list passed in by start, then opens the SMS app with all the
 * picked numbers. showMembers filters the list into shown and rebuilds the adapter. Item clicks
 * update selectedNumbers by phone number, and submit joins those numbers into one smsto address.
 * Because the selection is kept by number rather than by row, it survives searching.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.view.ToastHelper;
import com.ixravel.logic.model.UnregisterUser;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

/**
 * 发短信给班级: the class's teachers and unregistered members; the search box narrows the list by
 * name or number, and the checked members get one text message (with the school's name) through
 * the phone's SMS app.
 */
public class ClassGroupSmsActivity extends BaseActivity {

    private List<UnregisterUser> members = new ArrayList<>();
    /**
     * Holds the members in the order of the current rows; a row's position indexes this list.
     */
    private final List<UnregisterUser> shown = new ArrayList<>();
    /**
     * The checked phone numbers; two members with the same number share one check.
     */
    private final List<String> selectedNumbers = new ArrayList<>();
    private String school;
    private ListView listView;
    private EditText searchInput;

    /**
     * The members travel as a Serializable extra, which is why an ArrayList is required.
     */
    public static void start(Activity activity, ArrayList<UnregisterUser> members, String school) {
        Intent intent = new Intent(activity, ClassGroupSmsActivity.class);
        intent.putExtra("members", members);
        intent.putExtra("school", school);
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_class_group_sms);
        List<UnregisterUser> given = (List<UnregisterUser>) getIntent().getSerializableExtra("members");
        // With no extra, the member list stays empty.
        if (given != null) {
            members = given;
        }
        school = getIntent().getStringExtra("school");
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleText(R.string.class_group_sms);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
        searchInput = (EditText) findViewById(R.id.et_search);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new ClassGroupSmsItemClickListener(this));
        findViewById(R.id.iv_search).setOnClickListener(new ClassGroupSmsFirstClickListener(this));
        findViewById(R.id.btn_submit).setOnClickListener(new ClassGroupSmsSecondClickListener(this));
        showMembers("");
    }

    private void showMembers(String keyword) {
        shown.clear();
        List<String> rows = new ArrayList<>();
        for (UnregisterUser user : members) {
            // A case-sensitive substring match on name or number: the keyword "13" keeps every
            // member whose number contains 13, and an empty keyword keeps all of them.
            if (TextUtils.isEmpty(keyword) || user.getName().contains(keyword) || user.getMobile().contains(keyword)) {
                shown.add(user);
                rows.add(user.getName() + "  " + user.getMobile());
            }
        }
        // A new adapter starts with no rows checked, so the loop below restores the checks from
        // selectedNumbers.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        for (int i = 0; i < shown.size(); i++) {
            listView.setItemChecked(i, selectedNumbers.contains(shown.get(i).getMobile()));
        }
    }

    final void onSearchClick(View view) {
        // The text is trimmed, so a keyword of only spaces shows every member.
        showMembers(searchInput.getText().toString().trim());
    }

    final void onItemClick(AdapterView parent, View view, int position, long id) {
        String number = shown.get(position).getMobile();
        // Reads the row's checked state from the list and copies it into selectedNumbers.
        if (listView.isItemChecked(position)) {
            if (!selectedNumbers.contains(number)) {
                selectedNumbers.add(number);
            }
        } else {
            selectedNumbers.remove(number);
        }
    }

    final void onSubmitClick(View view) {
        if (selectedNumbers.isEmpty()) {
            ToastHelper.ToastUtils.show(R.string.contact_choose_tips);
            return;
        }
        // Numbers are joined with semicolons, so picking 111 and 222 gives the address
        // smsto:111;222.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", selectedNumbers)));
        // A missing school name is filled in as an empty string rather than null.
        intent.putExtra("sms_body", getString(R.string.class_group_sms_content, school == null ? "" : school));
        startActivity(intent);
    }
}
