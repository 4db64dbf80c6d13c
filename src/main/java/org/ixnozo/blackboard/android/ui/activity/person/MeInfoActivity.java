/*
 * Shows and edits the signed-in user's profile: name, school, mail, phone and avatar. On every
 * resume it runs ProfileLoadCallback through executeTask, and fillInfo looks up the detail views,
 * fills them from the user field and, only when a user is set, binds the avatar, name, school and
 * password click handlers. A new avatar arrives in one of two ways. Through onFileResult it is
 * uploaded with UploadAvatarTask; as a path list from AlbumActivity in onActivityResult it is
 * uploaded with UploadTask. saveProfile sends the current name and school texts, and two
 * bottom-anchored, full-width dialogs confirm logout and offer avatar choices.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.activity.album.AlbumActivity;
import org.ixnozo.blackboard.android.ui.dialog.GeneralDialog;
import org.ixnozo.blackboard.android.ui.dialog.GeneralDialog2;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.ImageLoader;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.request.UpdateProfileRequest;

public class MeInfoActivity extends BaseActivity2 {

	private LinearLayout nameLayout;
	
	/**
	 * Profile read by fillInfo; when it is null, fillInfo fills no text and binds no click
	 * handlers.
	 */
	User user;
	
	TextView nameText;
	
	TextView schoolText;
	
	private LinearLayout schoolLayout;
	
	private TextView mailText,phoneText;
	
	ImageView avatarView;
	
	/**
	 * Display width in pixels, captured once in initContent and used as the avatar dialog width;
	 * it stays 0 until then.
	 */
	private int screenWidth = 0 ; 
	
	private TitleView titleView;
	
	private LinearLayout logoutLayout;
	
	private LinearLayout updatePasswordLayout;
	
	@Override
	protected void initContent() {
		// The layout must be set first, since every later findViewById call reads views from it.
		setContentView(R.layout.me_info_activity);
		findNameSchoolLayouts();
		initScreenWidth();
		initTitle();
	}
	
	
	@Override
	protected void loadData() {
		
	}

	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.title_view);
		logoutLayout = (LinearLayout) findViewById(R.id.ll_logout);
		titleView.setMiddleText("我的信息");
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setLeftLayoutOnClicker(new InfoBackClickListener(this));
		logoutLayout.setOnClickListener(new LogoutClickListener(this));
	}
	
	
	@Override
	protected void onResumeHook() {
		
	}

	@Override
	protected void onDestroyHook() {
		
	}
	
	@Override
	protected boolean isCropEnabled() {
		return false;
	}
	

	private void findNameSchoolLayouts() {
		nameLayout = (LinearLayout) findViewById(R.id.ll_name);
		schoolLayout = (LinearLayout) findViewById(R.id.ll_school);
	}



	private void initScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		// Uses the legacy Display.getWidth, which gives 1080 on a 1080-pixel-wide portrait screen.
		screenWidth = display.getWidth();
	}


	/**
	 * Its size is sent to AlbumActivity as the imagenum extra.
	 */
	private List<File> selectedImages = new ArrayList<File>();

	/**
	 * Photo paths collected from every AlbumActivity result. The whole list goes back as dataList
	 * on the next openAlbum, so earlier picks accumulate across calls.
	 */
	private ArrayList<String> albumList = new ArrayList<String>();
	
	final void showLogoutDialog() {
		GeneralDialog2 dialog = new GeneralDialog2(context,R.style.generalDialogStyle);
		Display display = getWindowManager().getDefaultDisplay();
		dialog.setMessage(R.string.conform_logout);
		dialog.setOnConfirmListener(new LogoutConfirmListener(this, dialog));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		dialog.show();
		// The window attributes are adjusted after show(): x and y are 0, width is the full
		// display width (a 1080-pixel display gives (int)(1080 * 1.0) = 1080), and alpha 0.9 makes
		// the dialog slightly translucent.
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = (int) (display.getWidth() * 1.0);
		layoutParams.alpha = 0.9f;
		window.setAttributes(layoutParams);
	}

	@Override
	protected void onFileResult(int requestCode, File file) {
		// A null file is ignored; otherwise it is kept in photoFile and uploaded with
		// UploadAvatarTask.
		if(file != null) {
			photoFile = file;
			uploadFile(file);
		}
	}
	
	@Override
	protected void onBitmapResult(int requestCode, Bitmap bitmap) {
	}
	File photoFile;
	
	final void showAvatarDialog() {
		// Copies the width captured in initContent; if initScreenWidth had not run yet, the dialog
		// width would be 0.
		final int WIDTH = screenWidth;
		final GeneralDialog dialog = new GeneralDialog(context,R.style.generalDialogStyle);
		
		dialog.setTitleText("更换头像");
		dialog.getSecondaryButton().setVisibility(View.GONE);
		dialog.setOnConfirmListener(new AvatarDialogClickListener(this, dialog));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		dialog.show();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = (int) (WIDTH * 1.0);
		window.setAttributes(layoutParams);	
	}
	
	final void openAlbum() {
		Intent intent = new Intent(context, AlbumActivity.class);
		// SINGLE_TOP reuses an AlbumActivity instance that is already at the top of the stack
		// instead of starting a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();

		if (selectedImages != null) {
			bundle.putInt("imagenum",selectedImages.size());
		}
		bundle.putStringArrayList("dataList", albumList);
		intent.putExtras(bundle);
		// Request code 0; onActivityResult keys only on resultCode, not on this code.
		startActivityForResult(intent, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 1001: photos were picked in AlbumActivity
		if (resultCode == 1001 && intent != null) {
			List<String> photoList = (ArrayList<String>)intent.getStringArrayListExtra("albumlist");
			// Every returned path is appended to albumList, but only the first one is uploaded.
			if (photoList != null && photoList.size() > 0 ) {
				albumList.addAll(photoList);
				uploadAvatar(new File(photoList.get(0)));
			
			}
		}
	}
	
	private void bindClickListeners() {
		// avatarView is assigned only in fillInfo, which calls this method right after looking it
		// up.
		avatarView.setOnClickListener(new AvatarClickListener(this));
		
		nameLayout.setOnClickListener(new NameClickListener(this));
		
		schoolLayout.setOnClickListener(new SchoolClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so each return to this screen reloads the
		// profile.
		executeTask(new ProfileLoadCallback(this));
	}
	
	private void uploadFile(File file) {
		UploadAvatarTask uploadTask = new UploadAvatarTask(this, file);
		uploadTask.execute();
	}
	
	private void uploadAvatar(File file) {
		UploadTask uploadTask = new UploadTask(this, file);
		uploadTask.execute();
	}
	
	final void saveProfile() {
		UpdateProfileRequest request = new UpdateProfileRequest();
		// Empty fields are left unset in the request rather than sent as empty strings.
		if (nameText != null && StringUtils.isNotEmpty(nameText.getText().toString())) {
			request.setRealname(nameText.getText().toString());
		}

		if (schoolText != null && StringUtils.isNotEmpty(schoolText.getText().toString())) {
			request.setSchool(schoolText.getText().toString());
		}
		executeTask(new SaveProfileCallback(this, request));
	}
	
	final void fillInfo() {
		// Views are looked up even when user is null, so after any call these fields hold views.
		nameText = (TextView) findViewById(R.id.text_name);
		schoolText = (TextView) findViewById(R.id.text_school);
		mailText = (TextView) findViewById(R.id.text_mail);
		phoneText = (TextView) findViewById(R.id.text_phone);
		avatarView = (ImageView) findViewById(R.id.photo_view);
		updatePasswordLayout = (LinearLayout) findViewById(R.id.ll_update_password);
		if (user != null) {
			nameText.setText(user.getRealname() == null ? "" : user.getRealname());
			schoolText.setText(user.getSchool() == null ? "" : user.getSchool());
			mailText.setText(user.getEmail() == null ? "" : user.getEmail());
			String mobile;
			if (StringUtils.isEmpty(user.getMobile())) {
				// An empty mobile falls back to the username; with mobile "" and username
				// "13800138000", that username is the value shown.
				mobile = user.getUsername();
			} else {
				mobile = user.getMobile();
			}
			// 11-digit phone numbers are shown masked
			if (mobile.length() != 11) {
				// Any length other than 11, such as a 10-character username, is shown unchanged.
				phoneText.setText(mobile);
			} else {
				phoneText.setText(StringUtils.maskPhone(mobile));
			}
			
			
			updatePasswordLayout.setOnClickListener(new UpdatePasswordClickListener(this));
			if (StringUtils.isNotBlank(user.getAvatar())) {
				// The avatar path is appended to a fixed base address; a blank path skips loading
				// and leaves avatarView untouched.
				ImageLoader.displayImage(context, "http://file.app.example/"+ user.getAvatar(), avatarView);
			}
		
			// Click handlers are bound only once a user is present, so until then the avatar, name
			// and school views have no handler from this class.
			bindClickListeners();
		}
	}
}
