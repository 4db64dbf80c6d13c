/*
 * Profile editing screen: it shows the user from the "user" extra, with avatar, real name and
 * school, and lets the user take or pick a new photo. Photo results come back through
 * BaseActivity2 into onBitmapResult, which shows the bitmap and starts UploadAvatarTask. Saving,
 * going back and tapping the root area are handled by listeners given this activity.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.ImageLoader;

public class MeEditActivity extends BaseActivity2{

	/** EditText */
	EditText nameEdit, schoolEdit;
	private LinearLayout rootLayout;
	private TextView realNameHint;
	private ImageView photoView, takePhotoButton, pickPhotoButton;
	File photoFile;
	// User
	private User user;

	InputMethodManager inputMethodManager;

	private void initViews() {
		
		// user stays null when no extras are passed; every later use of it is guarded, so the form
		// then opens empty with the layout's default hint.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			user = (User) bundle.getSerializable("user");
		}
		realNameHint = (TextView) findViewById(R.id.tv_real_name_hint);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		photoView = (ImageView) findViewById(R.id.photo_view);
		schoolEdit = (EditText) findViewById(R.id.edit_input_school);
		nameEdit = (EditText) findViewById(R.id.edit_input_name);
		// Caps the real name at 20 characters as it is typed.
		nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		
		if (user != null) {
			// Compares the enum constant's name, so only the TEACHER role gets the teacher hint
			// and every other role gets the general one.
			if ("TEACHER".equals(user.getRole().name())) {
				realNameHint.setText(R.string.please_enter_teacher_real_name);
			} else {
				realNameHint.setText(R.string.please_enter_real_name);
			}
		}

		takePhotoButton = (ImageView) findViewById(R.id.photo_take);
		pickPhotoButton = (ImageView) findViewById(R.id.photo_pick);

		takePhotoButton.setOnClickListener(new TakePhotoClickListener(this));
		pickPhotoButton.setOnClickListener(new PickPhotoClickListener(this));
		
		// Initialized the information.
		if (user != null) {
			// The stored avatar value is a path appended to the fixed file host before loading
			// into photoView.
			ImageLoader.displayImage(context, "http://file.classnote.example/" + user.getAvatar(), photoView);
			nameEdit.setText(user.getRealname());
			schoolEdit.setText(user.getSchool());
		}
	}

	private void initTitleBar() {
		TitleView indexTitle = (TitleView) findViewById(R.id.title_view);
		indexTitle.setMiddleText("修改个人信息");
		indexTitle.setLeftBtnImage(R.drawable.bg_back_selector);
		indexTitle.setRightButton("保存", 0);

		indexTitle.setRightLayoutOnClicker(new MeEditSaveListener(this));

		indexTitle.setLeftLayoutOnClicker(new MeEditBackListener(this));

		rootLayout.setOnClickListener(new MeEditRootClickListener(this));
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.me_edit_activity);
		initViews();
		// initTitleBar must run after initViews, because it attaches a listener to rootLayout,
		// which initViews looks up.
		initTitleBar();
	}

	@Override
	protected boolean isCropEnabled() {
		// Returns true in every case, so cropping is turned on for each photo request on this
		// screen.
		return true;
	}

	@Override
	protected void onBitmapResult(int requestCode, Bitmap bitmap) {
		// A null bitmap is ignored; otherwise the preview is updated at once, before the upload
		// task runs.
		if (bitmap != null) {
			photoView.setImageBitmap(bitmap);
			new UploadAvatarTask(this, bitmap).execute();
		}
	}

	@Override
	protected void onResumeHook() {
		// Sets both photo icons back to full opacity (255) every time the screen resumes.
		takePhotoButton.getDrawable().setAlpha(255);
		pickPhotoButton.getDrawable().setAlpha(255);
	}

	@Override
	protected void refreshData() {
		
	}

	@Override
	protected void onPauseHook() {
		
	}

	@Override
	protected void onFileResult(int requestCode, File file) {
		
	}
}
