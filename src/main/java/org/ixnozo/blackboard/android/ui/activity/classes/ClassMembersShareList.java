/*
 * Shows a grid of class members for the user to choose whom to share with, reading the members as
 * JSON and an optional list of preselected ids from the launching intent. initContent sets the
 * layout, then the title bar, then loads the members. userIds is the selection list that is handed
 * to the adapter, and its size is shown on the confirm button. The confirm, back and member-select
 * listeners are each built with this activity.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.MemberListAdapter;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.StringUtils;

public class ClassMembersShareList extends BaseActivity{

	private GridView memberGrid;
	private TitleView titleView;
	/**
	 * Base label for the confirm button; updateTitleCount appends the selection count, so with 3
	 * selected ids the button reads this label followed by "(3)".
	 */
	private String confirmText = "确认";
	private String userListJson = null;
	List<User> users;
	ArrayList<String> userIds;
	MemberListAdapter memberAdapter;
	
	@Override
	protected void initContent() {
		setContentView(R.layout.share_member_list_activity);
		// initTitleView must run before loadMembers, because loadMembers ends with
		// updateTitleCount, which writes into titleView.
		initTitleView();
		loadMembers();
	}

	private void initTitleView() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText("要分享的成员");
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setRightButton(confirmText, 0);
		titleView.setRightLayoutOnClicker(new ShareConfirmListener(this));
		titleView.setLeftLayoutOnClicker(new ShareBackListener(this));
	}
	
	private void loadMembers() {
		Intent intent = getIntent();
		userListJson = intent.getStringExtra("userList");
		userIds = intent.getStringArrayListExtra("userIdList");
		// users stays null when the extra is empty or fails to parse; the default-selection loop
		// below then selects nothing.
		if(StringUtils.isNotEmpty(userListJson)){
			try {
				users = StringUtils.parseUserList(userListJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// without a given selection, every member starts out selected
		if(null == userIds){
			userIds = new ArrayList<String>();
			for(int i = 0; null != users && i<users.size(); i++){
				userIds.add(users.get(i).getId());
			}
		}
		memberGrid = (GridView) findViewById(R.id.gv_member);
		TextView emptyView = (TextView) findViewById(R.id.tv_emptyStudent);
		memberGrid.setEmptyView(emptyView);

		// The adapter is built with the parsed users, which may be null, and gets its select
		// listener before setData passes both the users and the selected ids.
		memberAdapter = new MemberListAdapter(context, users);
		memberGrid.setAdapter(memberAdapter);
		memberAdapter.setOnMemberSelectListener(new MemberSelectListener(this));
		updateTitleCount();
		memberAdapter.setData(users, userIds);
	}
	/**
	 * Rebuilds the label from the current size of userIds, so it has to be called again after the
	 * selection changes for the count to stay current.
	 */
	final void updateTitleCount(){
		titleView.setRightButton(new StringBuilder(confirmText).append("(").append(userIds.size()).append(")").toString(), 0);
	}
	
}
