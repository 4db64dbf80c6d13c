/*
 * Third registration step. It reads the phone number and role from the intent extras, picks a
 * real-name hint by role, and offers buttons to pick or take a photo. BaseActivity2 is told to
 * crop (isCropEnabled returns true). Each non-null bitmap it hands back is shown in the photo view
 * and passed to a new RegisterThirdUploadTask. File results are ignored here. phoneNum,
 * inputMethodManager and photoFile are package-visible for the listener and task classes, which
 * receive this activity.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.view.TitleView;

public class RegisterThirdActivity extends BaseActivity2 {

    java.lang.String phoneNum;
    private TextView realNameHint;
    InputMethodManager inputMethodManager;
    private LinearLayout rootLayout;
    private ImageView photoView;
    private java.lang.String roleValue;
    File photoFile;

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        inputMethodManager = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
        realNameHint = (TextView)findViewById(R.id.tv_real_name_hint);

        Bundle extras = getIntent().getExtras();
        phoneNum = (java.lang.String)extras.get("extra_phone_num");
        // Here the role is read as a String, not as the int that the second step reads under the
        // same key.
        roleValue = (java.lang.String)extras.get("extra_role_value");

        // Calling equals on the literal keeps a null roleValue from throwing. Any value other than
        // exactly "TEACHER", including null, gets the generic hint.
        if ("TEACHER".equals(roleValue)) {
            realNameHint.setText(R.string.please_enter_teacher_real_name);
        } else {
            realNameHint.setText(R.string.please_enter_real_name);
        }

        photoView = (ImageView)findViewById(R.id.iv_photo);

        ImageView btnPickPhoto = (ImageView)findViewById(R.id.iv_pickPhoto);
        ImageView btnTakePhoto = (ImageView)findViewById(R.id.iv_takePhoto);
        btnPickPhoto.setOnClickListener(new RegisterThirdPickPhotoClickListener(this));
        btnTakePhoto.setOnClickListener(new RegisterThirdTakePhotoClickListener(this));

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setMiddleText("注册");
        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setRightButton("下一步", 0);
        titleView.setRightLayoutOnClicker(new RegisterThirdNextClickListener(this));
        titleView.setLeftLayoutOnClicker(new RegisterThirdBackClickListener(this));

        rootLayout.setOnClickListener(new RegisterThirdRootClickListener(this));
    }

    /**
     * requestCode is not used, so a picked photo and a taken photo are handled the same way. A
     * null bitmap changes nothing.
     */
    @Override
    protected void onBitmapResult(int requestCode, Bitmap bitmap){
        if (bitmap != null){
            photoView.setImageBitmap(bitmap);
            // The background drawable is removed so that only the chosen bitmap shows.
            photoView.setBackgroundDrawable(null);
            // 显示所选头像后上传
            RegisterThirdUploadTask uploadTask = new RegisterThirdUploadTask(this,bitmap);
            uploadTask.execute();
        }
    }

    @Override
    protected void onFileResult(int requestCode, File photoFile) {

    }

    @Override
    protected boolean isCropEnabled() {
        return true;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.register_third_activity);
        initViews();
    }

    @Override
    protected void onResumeHook() {
    }

    @Override
    protected void onPauseHook() {

    }

    @Override
    protected void onDestroyHook() {
    }
}
