/*
 * Lets the user pick members and classes to add to a new classroom. initContent sets up the title
 * bar, the member list and its adapter, and the classes area, starting tasks that load members and
 * member classes. It then passes the current selection to the adapter. The selected ids live in
 * package-visible lists; updateTitle shows their combined count on the confirm button, and
 * saveSelection writes them to preferences as serialized strings.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.adapter.MemberListAdapter2;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;

public class ClassAddMemberActivity extends BaseActivity2 {

    private ListView memberList;
    MemberListAdapter2 memberAdapter;

    ArrayList<String> selectedMemberIds;
    /**
     * saveSelection stores classIds as the selected classes, while updateTitle counts
     * selectedClassIds.
     */
    ArrayList<String> classIds;

    ArrayList<String> selectedClassIds;

    String classMember;

    /**
     * Base label of the confirm button; updateTitle appends the selection count to it.
     */
    String confirmText = "确认";

    TitleView titleView;
    List<User> members = null;

    ScrollView scrollView;
    LinearLayout classesLayout;
    TextView addClassText;

    private void initTitleBar() {

        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setMiddleText(getResources().getString(R.string.class_add_member));

        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setRightButton(confirmText, 0);
        titleView.setRightLayoutOnClicker(new ConfirmMembersClickListener(this));
        titleView.setLeftLayoutOnClicker(new AddMemberBackClickListener(this));
    }

    private void initMemberList() {

        members = new ArrayList<User>();
        memberList = (ListView) findViewById(R.id.lv_member);
        selectedMemberIds = new ArrayList<String>();
        classIds = new ArrayList<String>();
        selectedClassIds = new ArrayList<String>();
        // The adapter gets the members list created just above, which is still empty when
        // LoadMembersTask is started.
        memberAdapter = new MemberListAdapter2(context, members);
        memberList.setAdapter(memberAdapter);

        memberList.setOnItemClickListener(new MemberItemClickListener(this));

        executeTask(new LoadMembersTask(this));
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.class_add_member_activity);

        // initMemberList and initClassesView both create the class id lists; because
        // initClassesView runs second, its new lists replace the first ones.
        initTitleBar();
        initMemberList();
        initClassesView();

        initSelection();
    }

    /**
     * Each list is serialized with StringUtils and written to preferences. An
     * IllegalArgumentException is printed and swallowed, so a failure on members leaves the
     * classes already written.
     */
    final void saveSelection() {
        try {
            PreferenceHelper.getInstance(context).setSelectedClasses(StringUtils.serialize(classIds));
            PreferenceHelper.getInstance(context).setSelectedMembers(StringUtils.serialize(selectedMemberIds));

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The count adds members and classes: 3 members and 2 classes show 确认(5). With nothing
     * selected, the plain label comes back.
     */
    final void updateTitle() {
        if (this.selectedMemberIds.size() > 0 || selectedClassIds.size() > 0) {
            titleView.setRightButton(
                    confirmText + "(" + (this.selectedMemberIds.size() + selectedClassIds.size())
                            + ")", 0);
        } else {
            titleView.setRightButton(confirmText, 0);
        }
    }

    private void initSelection() {

        // Both lists were set by initMemberList before this runs, so the adapter receives the
        // members and the selected ids.
        if (this.members != null && this.selectedMemberIds != null) {
            this.memberAdapter.setData(this.members, this.selectedMemberIds);
        }

        Intent intent = getIntent();
        // classmember is stored only when the intent extra is non-empty; otherwise the field stays
        // null.
        if (!StringUtils.isEmpty(intent.getStringExtra("classmember"))) {
            classMember = intent.getStringExtra("classmember");

        }
    }

    private void initClassesView() {
        selectedClassIds = new ArrayList<String>();
        classIds = new ArrayList<String>();
        classesLayout = (LinearLayout) findViewById(R.id.layout_classes);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        addClassText = (TextView) findViewById(R.id.tv_add_class);

        executeTask(new LoadMemberClassesTask(this));
    }

    @Override
    protected void onFileResult(int requestCode, File image) {
    }

    @Override
    protected void onBitmapResult(int requestCode, Bitmap image) {
    }

    @Override
    protected boolean isCropEnabled() {
        // No cropping here, and the bitmap and file callbacks are left empty.
        return false;
    }

}
