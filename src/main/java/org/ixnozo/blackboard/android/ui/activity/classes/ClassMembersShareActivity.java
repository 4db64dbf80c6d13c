/*
 * Screen for moving selected members of a class into another class that the user enters by class
 * number. initViews reads the "classRoom" and JSON "userList" extras, parses the list and shows
 * its size, then bindListeners and initTitleBar attach the click handlers. bindClassroomInfo fills
 * the target-class card and picks its badge image. A selection returned with result code 100
 * replaces the member count and is stored in the TransferMemberRequest that initViews creates.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.ImageLoader;
import org.ixnozo.blackboard.android.util.ImageLoader2;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.request.TransferMemberRequest;

public class ClassMembersShareActivity extends BaseActivity {
	private TextView nameText = null;
	private ImageView photoView = null;
	private TextView classNumText;
	private TextView peopleCountText;
	private TextView teacherText = null;

	private Button confirmButton = null;
	LinearLayout targetClassLayout = null;
	ClassroomView shareClassroom = null;

	// 成员人数
	private TextView memberNumText;
	// 成员
	private RelativeLayout memberLayout;
	// 输入班级号码
	EditText classNoEdit;

	// 分享的成员列表
	List<User> users = null;
	// 分享的json数据
	String userListJson = null;

	// id集合
	List<String> selectedUserIds = null;
	// 接收请求对象
	TransferMemberRequest transferRequest = null;

	ClassroomView classroom = null;

	/**
	 * A null classroom leaves every view unchanged. An empty badge id shows the default picture.
	 * BUILTIN resolves a drawable by name, and CUSTOM loads an image by id. Any other type with a
	 * non-empty id leaves the photo view untouched.
	 */
	private void bindClassroomInfo(ClassroomView classroom) {
		if (classroom != null) {
			// 班级名
			this.nameText.setText(StringUtils.nullToEmpty(classroom.getName()));
			// 教师姓名
			this.teacherText
					.setText((StringUtils.isEmpty(classroom.getTeacherName()) ? "" : "教师: "
							+ classroom.getTeacherName()));

			// 班级号
			this.classNumText.setText("班级号: " + classroom.getCode());

			// 班级人数
			this.peopleCountText.setText("人数: " + classroom.getMembersCount());

			if (StringUtils.isEmpty(classroom.getBadgeId())) {
				this.photoView.setImageBitmap(ImageLoader2.loadBitmap(this.context,
						R.drawable.ic_default_user));
			} else if (classroom.getBadgeType() == ClassroomView.BadgeType.BUILTIN
					&& StringUtils.isNotEmpty(classroom.getBadgeId())) { // 内置图标
				// getIdentifier returns 0 when no drawable has that name, and that case falls back
				// to the default user image.
				int badgeId = this.context.getResources().getIdentifier(classroom.getBadgeId(),
						"drawable", this.context.getPackageName());
				this.photoView.setImageBitmap(null);
				if (0 == badgeId) {
					this.photoView.setImageBitmap(ImageLoader2.loadBitmap(this.context,
							R.drawable.ic_default_user));
				} else {
					this.photoView.setImageBitmap(ImageLoader2.loadBitmap(this.context, badgeId));
				}
			} else if (classroom.getBadgeType() == ClassroomView.BadgeType.CUSTOM
					&& StringUtils.isNotEmpty(classroom.getBadgeId())) {// 自定义
				// Custom badges are fetched by appending the badge id to a fixed file-server base
				// address.
				ImageLoader.displayImage(this.context, "http://file.app.example/" + classroom.getBadgeId(),
						this.photoView);
			}
		}
	}

	private void initViews() {
		this.targetClassLayout = (LinearLayout) findViewById(R.id.ll_target_class);
		this.confirmButton = (Button) findViewById(R.id.bt_confirm_class_number);

		this.classNumText = (TextView) findViewById(R.id.tv_class_num);
		this.nameText = (TextView) findViewById(R.id.tv_name);
		this.peopleCountText = (TextView) findViewById(R.id.tv_people);
		this.teacherText = (TextView) findViewById(R.id.tv_teacher);
		this.photoView = (ImageView) findViewById(R.id.photo_view);
		// Created once per screen. onActivityResult later fills in its member ids.
		this.transferRequest = new TransferMemberRequest();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shareClassroom = (ClassroomView) bundle.getSerializable("classRoom");
			userListJson = bundle.getString("userList");
			if (StringUtils.isNotEmpty(userListJson)) {
				// If parsing fails, users stays null and the member-count text is not set.
				try {
					users = StringUtils.parseUserList(userListJson);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		memberLayout = (RelativeLayout) findViewById(R.id.rl_classroom_member);
		memberNumText = (TextView) findViewById(R.id.tv_member_num);

		classNoEdit = (EditText) findViewById(R.id.et_class_no);

		// A missing or empty user list leaves the layout's own count text in place.
		if (users != null && users.size() > 0) {
			memberNumText.setText("全班" + users.size() + "人");
		}
	}

	private void bindListeners() {
		confirmButton.setOnClickListener(new ConfirmClick(this));

		memberLayout.setOnClickListener(new MemberLayoutClick(this));
	}

	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar() {
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.class_member_share));
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setRightBtnImage(R.drawable.ic_nav_addmember);
		titleView.setRightBtnText(getResources().getString(R.string.class_share));

		titleView.getRightTextBtn().setOnClickListener(new RightTextClick(this));

		titleView.getLeftBtn().setOnClickListener(new LeftClickListener(this));
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.class_members_share_activity);
		initViews();

		bindListeners();

		// 初始化标题栏
		initTitleBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 with data is handled. For example, 3 returned ids show "成员(3)人" and
		// become the request's members.
		if (resultCode == 100) {
			if (null != data) {
				selectedUserIds = data.getStringArrayListExtra("extra_user_id");
				memberNumText.setText("成员(" + selectedUserIds.size() + ")人");
				this.transferRequest.setMembers(selectedUserIds);
			}

		}
	}
}
