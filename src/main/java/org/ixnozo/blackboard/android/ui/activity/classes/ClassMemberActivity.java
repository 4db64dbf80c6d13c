/*
 * Shows the members of one classroom in a grid, loaded for the class id passed in the launching
 * intent. initContent sets the layout, then initMembers reads the extras and starts
 * MemberLoadCallback, then the title bar is built and the member receiver registered.
 * onDestroyHook unregisters that receiver. A returning result with code 900 and "removemember"
 * true starts another load, using the class id carried in that result.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.UserGridAdapter;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.protocol.model.ClassroomView;

public class ClassMemberActivity extends BaseActivity {

	UserGridAdapter memberAdapter;
	LinearLayout bottomLayout;

	User currentUser;

	String classId;
	
	/**
	 * 班级
	 */
	ClassroomView classroom;
	
	private GridView memberGrid;
	
	TitleView titleView;
	
	List<User> members = null;
	
	/**
	 * Registered in initContent and unregistered in onDestroyHook, so it must stay the same
	 * instance.
	 */
	private BroadcastReceiver memberReceiver = new MemberReceiver(this);

	private void registerMemberReceiver() {
		// 班级更新广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.receiver.classroomupdatememeber.updated");// 班级更新广播
		registerReceiver(memberReceiver, filter);
	}
	
	private void initMembers() {

		classroom = (ClassroomView) getIntent().getSerializableExtra("classroom");
		
		classId = getIntent().getStringExtra("extra_class_id");

		memberGrid = (GridView) findViewById(R.id.gv_member);
		memberGrid.setOnItemClickListener(new MemberItemClick(this));

		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		TextView tv = (TextView) findViewById(R.id.tv_emptyClassMember);
		// The grid shows this text view whenever its adapter has no items.
		memberGrid.setEmptyView(tv);
		
		// The adapter starts with an empty list, so the empty view is shown until members are
		// supplied.
		memberAdapter = new UserGridAdapter(this.context, new ArrayList<User>());
		this.memberGrid.setAdapter(memberAdapter);
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSubmit.setOnClickListener(new SubmitClick(this));
		btnCancel.setOnClickListener(new CancelClick(this));

		// classId comes from the "extra_class_id" extra and may be null if the launcher did not
		// set it.
		executeTask(new MemberLoadCallback(this, classId));
	}

	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setRightBtnImage(R.drawable.btn_sharemembers);
		titleView.setLeftLayoutOnClicker(new LeftClick(this));
		titleView.getRightBtn().setOnClickListener(new ShareClick(this));
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.class_member_activity);
		// 初始化班级成员
		initMembers();
		
		// 初始化标题
		initTitleBar();
		
		// 注册成员动态广播
		registerMemberReceiver();
	}

	@Override
	protected void onDestroyHook() {
		super.onDestroyHook();
		unregisterReceiver(memberReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, a missing intent or a false "removemember" leaves the grid as it
		// is. The reload uses the id from the result, not the classId field.
		if (resultCode == 900) {
			if (null != data) {
				boolean q = data.getBooleanExtra("removemember", false);
				String classRoomId = data.getStringExtra("classroomid");
				if (q) {
					// 重新刷新用户列表位置
					executeTask(new MemberLoadCallback(this, classRoomId));
				}
			}
		}
	}
}
