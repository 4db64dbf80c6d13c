/*
 * Reset-password screen: reads the phone number and registration code from the intent extras,
 * checks the two password entries and fills a ChangeNewPasswordRequest. The send button calls
 * validatePasswords, which shows its own toast on failure, and calls buildChangeRequest only on
 * success. The loading-dialog helper is set up the same way as on the registration password
 * screen.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.dialog.NoticeDialog;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.PasswordValidator;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.android.util.UIUtils;
import org.ixnozo.blackboard.protocol.request.ChangeNewPasswordRequest;

/**
 * 类描述：重新设置密码界面
 */
public class ResetPasswordActivity extends BaseActivity {
	
	private Button sendButton; 
	private TextView contactText;
	
	private EditText passwordEdit,passwordConfirmEdit;
	
	private String password = null;
	
	private String passwordConfirm = null;
	
	ChangeNewPasswordRequest changeRequest;
	
	String pendingValue = null;
	
	String phoneNum = null;
	
	private String registrationCode = null;
	
	NoticeDialog loadingDialog;

	@Override
	protected void initContent() {
		setContentView(R.layout.reset_password_activity);
		initTitleBar();
		initViews();
		setListeners();
		
	}

	public void initViews() {
		// The extras are optional. Without a bundle, phoneNum and registrationCode stay null and
		// the request is built with a null code.
		Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
           phoneNum = (String) bundle.get("extra_phone_num");
           registrationCode = (String) bundle.get("registrationcode");
        }
		contactText = (TextView) findViewById(R.id.tv_contact);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		passwordConfirmEdit = (EditText) findViewById(R.id.et_password_confirm);
		sendButton = (Button) findViewById(R.id.bt_send);
	}

	public void setListeners() {
		contactText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  UIUtils.callContactPhone();
			}
		});
		
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// No toast is needed here, because validatePasswords already showed the reason on
				// failure.
				if (validatePasswords()){
					buildChangeRequest();
				}
			}
		});
	}
	
	/**
	 * 
	 * 方法名称 ：buildChangeRequest
	 * 返回类型 ：void
	 */
	final void buildChangeRequest(){
		// Must run after validatePasswords, because it reads the password field that method sets.
		// Each call replaces changeRequest with a new object.
		changeRequest = new ChangeNewPasswordRequest();
		changeRequest.setCode(registrationCode);
		changeRequest.setPassword(password);
	}
	
	/**
	 * 
	 * 方法名称 ：validatePasswords
	 * 详要描述 ：校验两次输入的密码以及校验密码规则是否符合需求 
	 * 参数 ：@return
	 * 返回类型 ：boolean
	 */
	final boolean validatePasswords(){
		password = getInputText(passwordEdit);
		passwordConfirm = getInputText(passwordConfirmEdit);
		
		// A rule failure is reported before a mismatch. Messages come straight from string
		// resources instead of an errorMessage field.
		if (!PasswordValidator.isPassword(password)){
			Toast.makeText(context, R.string.password_not_valid, Toast.LENGTH_SHORT).show();
			return false;
		}else if (!StringUtils.isEqual(password,passwordConfirm)){
			Toast.makeText(context, R.string.password_confirm_not_equal, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	final void showLoadingDialog(){
		loadingDialog = new NoticeDialog(context, R.style.generalDialogStyle);
		Display display = getWindowManager().getDefaultDisplay();
		loadingDialog.setOnDecideClickListener(new NoticeDialog.OnDecideClickListener() {
			@Override
			public void onClick(DialogInterface dialog) {
			}
		});
		Window w = loadingDialog.getWindow();
		w.setGravity(Gravity.BOTTOM);
		w.setWindowAnimations(R.style.dialogstyle);
		loadingDialog.show();
		// Applied after show(): the window fills the display width, is anchored at the bottom with
		// zero offsets and is drawn at 90% opacity.
		WindowManager.LayoutParams wl = w.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.width = (int) (display.getWidth() * 1.0);
		wl.alpha = 0.9f;
		w.setAttributes(wl);
	}
	

	private void initTitleBar(){
		 TitleView viewTitle = (TitleView)findViewById(R.id.title_view);
		 viewTitle.setTitleBackground(R.color.near_black);
		 viewTitle.setMiddleText(getResources().getString(R.string.retrieve_password_reset_password));
		 viewTitle.setLeftBtnImage(R.drawable.btn_back);
		 viewTitle.setLeftLayoutOnClicker(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		 });
	}

}
