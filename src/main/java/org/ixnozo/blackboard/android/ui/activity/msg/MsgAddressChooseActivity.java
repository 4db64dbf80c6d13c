/*
 * Lets the user pick message recipients from class members and classes. The class ids, user ids
 * and names passed in by the compose screen seed the selection, and the title's right button shows
 * the running total. In class-invite mode a single invite task replaces the member and class
 * loading tasks. Forward mode changes only the titles and the button text. initContent order
 * matters: the member list and adapter exist before loading starts, and initTitleBar reads
 * activityName set in initData.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.MemberAdapter;
import org.ixnozo.blackboard.android.ui.view.ContactIndexBar;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.protocol.model.MessageView;

public class MsgAddressChooseActivity extends BaseActivity  {

	String classroomId;
	String activityName = "";
	LinearLayout classesLayout;
	ArrayList<String> classIds;
	ArrayList<String> userIds;
	ScrollView scrollView;
	MessageView forwardMessage;
	boolean forwarding = false;
	private String confirmText = "确认";
	private LinearLayout memberLayout;
	ListView memberListView;
	private TitleView titleView;
	MemberAdapter memberAdapter;
	List<User> members;
	ArrayList<String> userNames;

	/**
	 * Adds users and classes. For example, two users and one class give "确认(3)". Both lists must
	 * be non-null, which initData ensures.
	 */
	final void updateConfirmTitle() {
		titleView.setRightButton(confirmText + "(" + (userIds.size() + classIds.size()) + ")", 0);
	}
	
	private void initData() {
		Intent intent = getIntent();
		memberLayout = (LinearLayout) findViewById(R.id.ll_member);
		classIds = intent.getStringArrayListExtra("extra_class_id");
		userIds = intent.getStringArrayListExtra("extra_user_id");
		userNames = intent.getStringArrayListExtra("extra_user_name");
		classesLayout = (LinearLayout) findViewById(R.id.layout_classes);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		classroomId = intent.getStringExtra("classroomid");
		
		activityName = intent.getStringExtra("activity");
		if( activityName != null && activityName.equals("ClassInviteActivity") ){
			//如果添加班级成员(来自班级邀请)，则不加载班级列表
			executeTask(new ClassInviteCallback(this,classroomId));
		}else{
			loadMembers();
		}
		// Missing extras become empty lists, so updateConfirmTitle can count them.
		if (userNames == null) { userNames = new ArrayList<String>(); }
		if (classIds == null) { classIds = new ArrayList<String>();}
		if (userIds == null) { userIds = new ArrayList<String>(); }
	}
	
	private void initIndexBar() {
		ContactIndexBar indexBar = (ContactIndexBar) findViewById(R.id.contact_index);
		indexBar.setOnIndexSelectedListener(new IndexSelectedListener(this));
	}

	/**
	 * Forward mode renames the screen and the button to 转发 and refreshes the count at once.
	 */
	private void initForwardMode() {
		forwarding = getIntent().getBooleanExtra("extra_is_forward", false);
		if (forwarding) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				forwardMessage = (MessageView) bundle.getSerializable("message");
			}
			titleView.setMiddleText("转发给收信人");
			confirmText = "转发";
			updateConfirmTitle();
		}
	}

	/**
	 * The list starts empty and shows tv_emptyStudent while it is; the adapter is built over
	 * members.
	 */
	private void initMemberList() {
		members = new ArrayList<User>();
		memberListView = (ListView) findViewById(R.id.list_view);
		TextView emptyView = (TextView) findViewById(R.id.tv_emptyStudent);
		memberListView.setEmptyView(emptyView);
		memberAdapter = new MemberAdapter(context, members);
		memberListView.setAdapter(memberAdapter);
		memberListView.setOnItemClickListener(new MemberItemClickListener(this));
	}


	/**
	 * Starts two tasks, one for members and one for classes.
	 */
	private void loadMembers() {
		executeTask(new LoadMembersCallback(this));
		executeTask(new LoadClassesCallback(this));
	}

	private void initTitleBar() {
		titleView = (TitleView) findViewById(R.id.title_view);
		if( activityName != null && activityName.equals("ClassInviteActivity") ){
			titleView.setMiddleText("班级邀请");
		}else{
			titleView.setMiddleText("收信人");
		}
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setRightButton(confirmText, 0);
		titleView.setRightLayoutOnClicker(new RightLayoutClickListener(this));
		titleView.setLeftLayoutOnClicker(new LeftLayoutClickListener2(this));
	}


	@Override
	protected void initContent() {
		setContentView(R.layout.msg_address_choose_activity);
		initMemberList();
		initData();
		initTitleBar();
		initForwardMode();
		initIndexBar();
	}
	
	@Override
	protected void loadData() {}
	@Override
	protected void refreshData() {}
	@Override
	protected void onDestroyHook() {}
	
}
