/*
 * Shows a found classroom, taken from the "classroom" intent extra, and lets the user enter an
 * identity and verification text to ask to join it. initContent finds the views, fills them, binds
 * the join button, and then sets up the title bar with re-search and back actions. The identity
 * field is prefilled from a saved identity or from the account's real name. validateIdentity
 * stores a message in errorMsg when the check fails.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.ImageLoader2;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.model.ClassroomView.BadgeType;

public class JoinTheClassActivity extends BaseActivity{
	
	private ImageView photoView;
	private TextView nameView, classNumView, peopleView, teacherView;		
	EditText identityEdit, verifyEdit;
	private Button addButton;

	/**
	 * Set in initViews from the intent and then read by fillData to fill the views.
	 */
	ClassroomView classroom = null;
	
	String errorMsg = null;
	/**
	 * For a BUILTIN badge with a non-blank id, the id is resolved as a drawable name, any bitmap
	 * is cleared, and the drawable is set as the background. getIdentifier returns 0 when nothing
	 * matches, which falls back to the app logo. A CUSTOM badge is loaded from a fixed base URL
	 * with the id appended. Other cases leave the view untouched.
	 */
	private void loadBadge(ClassroomView classroom, ImageView badgeImageView) {
		if (classroom.getBadgeType() == BadgeType.BUILTIN && StringUtils.isNotBlank(classroom.getBadgeId())) {
			int imageId = context.getResources().getIdentifier(classroom.getBadgeId(), "drawable", context.getPackageName());
			badgeImageView.setImageBitmap(null);
			if (imageId == 0) {
				badgeImageView.setBackgroundResource(R.drawable.ic_app_logo);
			} else {
				badgeImageView.setBackgroundResource(imageId);
			}
		} else if (classroom.getBadgeType() == BadgeType.CUSTOM && StringUtils.isNotBlank(classroom.getBadgeId())) {
			ImageLoader2.displayImage("http://cdn.example/" + classroom.getBadgeId(), badgeImageView);
		}
	}

	
	private void initViews(){
		classroom = (ClassroomView) getIntent().getSerializableExtra("classroom");
		photoView = (ImageView) findViewById(R.id.photo_view);
		nameView = (TextView) findViewById(R.id.tv_name);
		classNumView = (TextView) findViewById(R.id.tv_class_num);
		peopleView = (TextView) findViewById(R.id.tv_people);
		teacherView = (TextView) findViewById(R.id.tv_teacher);
		identityEdit = (EditText) findViewById(R.id.et_identity);
		verifyEdit = (EditText) findViewById(R.id.et_verification);
		addButton = (Button) findViewById(R.id.btn_add_class);
	}

	private void fillData() {
		nameView.setText(classroom.getName());
		classNumView.setText("班级号:" + classroom.getCode());
		peopleView.setText("人数:" + classroom.getMembersCount());
		teacherView.setText("老师:" + classroom.getTeacherName());
		loadBadge(classroom, photoView);
		// A saved identity takes precedence; only when it is empty is the account's real name used
		// instead.
		String tempname = PreferenceHelper.getInstance(context).getSavedIdentity();
		if (StringUtils.isEmpty(tempname)) {
			identityEdit.setText(getAccount().getUser().getRealname());
		} else {
			identityEdit.setText(tempname);
		}
		// Puts the cursor at the end of the prefilled text, so typing continues after it.
		if(StringUtils.isNotEmpty(getInputText(identityEdit)))
			identityEdit.setSelection(getInputText(identityEdit).length());
	}

	private void bindListeners() {
		addButton.setOnClickListener(new JoinClassClickListener(this));
	}

	/**
	 * Returns false only when the identity field is empty, and stores the error text in errorMsg
	 * in that case. A successful check leaves errorMsg unchanged.
	 */
	final boolean validateIdentity() {
		// 身份
		if (StringUtils.isEmpty(getInputText(identityEdit))) {
			errorMsg = getResources().getString(org.ixnozo.blackboard.android.R.string.otherwise_do_not_agree);
			return false;
		}
		return true;
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {

		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.search_results));
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setRightBtnText1(getResources().getString(R.string.re_search));
		titleView.getRightBtnText1().setTextColor(getResources().getColor(R.color.white));
		titleView.getRightBtnText1().setOnClickListener(new ReSearchClickListener(this));

		titleView.setLeftLayoutOnClicker(new SearchBackListener(this));
	}
	
	@Override
	protected void initContent() {
		setContentView(R.layout.join_the_class_activity);
		// initViews must come first, because fillData and bindListeners use the views and the
		// classroom it sets.
		initViews();
		fillData();
		bindListeners();
		initTitle();
	}
	
}
