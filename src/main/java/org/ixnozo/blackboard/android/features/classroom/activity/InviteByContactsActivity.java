/*
 * Reads the phone's contacts once the contacts permission is granted and shows them as a
 * multiple-choice list. The checked contacts are imported into the class given by start.
 * loadContacts fills contacts and the list rows in the same order, so a row's position is its
 * contact's index. Submitting gathers the checked indices, sends those contacts through
 * ClassroomFacade and closes the screen on success.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.request.classroom.ImportContactsRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.Contact;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

/**
 * 通讯录邀请: the phone book's entries, sorted by their sort key; the checked ones are imported
 * into the class as members (name and number, spaces taken out of the number).
 */
public class InviteByContactsActivity extends BaseActivity {

    private String classroomId;
    /**
     * Parallel to the list rows: row i shows contacts.get(i).
     */
    private final List<Contact> contacts = new ArrayList<>();
    private ListView listView;

    public static void start(Activity activity, String classroomId) {
        Intent intent = new Intent(activity, InviteByContactsActivity.class);
        intent.putExtra("classroomId", classroomId);
        activity.startActivity(intent);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_invite_by_contacts);
        classroomId = getIntent().getStringExtra("classroomId");
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleText(R.string.invite_by_contacts);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
        listView = (ListView) findViewById(R.id.lv_telephone_book);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Until loadContacts sets an adapter, the list has no rows and the empty view is shown;
        // that is what remains if the permission is denied.
        listView.setEmptyView(findViewById(R.id.tv_emptyContact));
        listView.setOnItemClickListener(new InviteByContactsItemClickListener(this));
        findViewById(R.id.ll_submit).setOnClickListener(new InviteByContactsClickListener(this));
        PermissionsUtil.requestPermissions(this, new PermissionCallback() {
            @Override
            public void onGranted(String[] permission) {
                loadContacts();
            }

            @Override
            public void onDenied(String[] permission) {
            }
        }, Manifest.permission.READ_CONTACTS);
    }

    private void loadContacts() {
        List<String> rows = new ArrayList<>();
        // Queries phone numbers, not contacts, so a contact with two numbers gives two rows. Rows
        // are sorted by the primary sort key using the locale's collation.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // Spaces are removed, so "555 0100" becomes "5550100"; a missing number becomes an
                // empty string.
                String number = cursor.getString(1) == null ? "" : cursor.getString(1).replace(" ", "");
                contacts.add(new Contact(number, name, ""));
                rows.add(name + "  " + number);
            }
            // Closed only after the loop, once every row has been copied into contacts and rows.
            cursor.close();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
    }

    final void toggleSelection(AdapterView parent, View view, int position, long id) {
        // The submit row is enabled only while at least one row is checked.
        findViewById(R.id.ll_submit).setEnabled(listView.getCheckedItemCount() > 0);
    }

    final void onSubmitClick(View view) {
        List<Contact> selected = new ArrayList<>();
        // Walks contacts by index and asks the list whether that row is checked, relying on the
        // two staying in the same order.
        for (int i = 0; i < contacts.size(); i++) {
            if (listView.isItemChecked(i)) {
                selected.add(contacts.get(i));
            }
        }
        // Checked again here, because nothing in this class disables the submit row before the
        // first row click.
        if (selected.isEmpty()) {
            ToastHelper.ToastUtils.show(R.string.contact_choose_tips);
            return;
        }
        addDisposable(ClassroomFacade.getInstance().importContacts(new ImportContactsRequest(classroomId, selected))
                .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse value) {
                        // Only a successful answer closes the screen; otherwise a failure toast
                        // appears and the choices stay for another try.
                        if (value.isSuccessful()) {
                            ToastHelper.ToastUtils.show(R.string.common_add_success);
                            finish();
                        } else {
                            ToastHelper.ToastUtils.show(R.string.common_failure);
                        }
                    }
                }));
    }
}
