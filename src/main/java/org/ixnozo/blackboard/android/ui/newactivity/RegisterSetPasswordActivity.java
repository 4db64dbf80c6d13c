/*
 * Collects and checks the new password during registration, using the phone number, invitation
 * number and role handed over as intent extras. initContent sets up the title bar, reads the
 * extras and views in initViews, and then wires the buttons. The send button runs
 * validatePasswords. On success it shows the bottom loading dialog and stores a RegisterRequest
 * built by buildRegisterRequest; on failure it toasts the errorMessage that validation left
 * behind.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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
import org.ixnozo.blackboard.protocol.request.RegisterRequest;

/**
 * 类描述：设置密码界面
 */
public class RegisterSetPasswordActivity extends BaseActivity {
	
	private TextView contactText;
	
	private EditText passwordEdit;
	
	private EditText passwordConfirmEdit;
	
	private Button sendButton;
	
	
	String phoneNum;
	
	String invitationNum;
	
	String registrationCode;
	
	/**
	 * Role code from extra_role_value: buildRegisterRequest maps 1 to PARENT and 2 to STUDENT.
	 */
	int roleValue=0;
	
	String password=null;
	
	private String passwordConfirm=null;
	
	String errorMessage=null;
	
	NoticeDialog loadingDialog;
	
	RegisterRequest registerRequest;

	@Override
	protected void initContent() {
		setContentView(R.layout.register_set_password_activity);
		 initTitleBar();
		 initViews();
		 setListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard opens on the password field each time the screen resumes.
		showSoftInput(passwordEdit);
	}

	public  void initViews() {
		Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
        	phoneNum = (String) bundle.get("extra_phone_num");
        	invitationNum = (String) bundle.get("extra_invitation_num");
        	// When a bundle exists, the role extra must be present. A missing value casts to null,
        	// and unboxing it into the int throws NullPointerException.
        	roleValue = (Integer) bundle.get("extra_role_value");
        	registrationCode = (String) bundle.get("registrationcode");
        }
		contactText = (TextView) findViewById(R.id.tv_contact);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		passwordConfirmEdit = (EditText) findViewById(R.id.et_password_confirm);
		sendButton = (Button) findViewById(R.id.bt_send);
	}

	public  void setListeners() {
		contactText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIUtils.callContactPhone();
			}
		});
		
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validatePasswords()){
					showLoadingDialog();
					// validatePasswords filled password just before this line, so the request
					// carries the checked value.
					registerRequest = buildRegisterRequest(invitationNum,phoneNum,password,roleValue);
				}else {
					Toast.makeText(RegisterSetPasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	final void showLoadingDialog(){
		// A new dialog is built on each call and kept in loadingDialog; its decide callback does
		// nothing.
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
		// The layout attributes are read and written back after show(). The window spans the full
		// display width (factor 1.0), sits at the bottom with zero offsets and is drawn at 90%
		// opacity.
		WindowManager.LayoutParams wl = w.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.width = (int) (display.getWidth() * 1.0);
		wl.alpha = 0.9f;
		w.setAttributes(wl);
	}
	
	/**
	 * 
	 * 方法名称 ：validatePasswords
	 * 详要描述 ：校验密码规则以及两次输入的密码是否一致
	 * 参数 ：@return
	 * 返回类型 ：boolean
	 */
	final boolean validatePasswords(){
		// Both entries are stored in fields. The rule check runs first, so a password that breaks
		// the rule reports that message even if the two entries also differ.
		password = getInputText(passwordEdit);
		passwordConfirm = getInputText(passwordConfirmEdit);
		
		if (!PasswordValidator.isPassword(password)){
			errorMessage = getResources().getString(R.string.password_not_valid);
			return false;
		}else if (!StringUtils.isEqual(password,passwordConfirm)){
			errorMessage = getResources().getString(R.string.password_confirm_not_equal);
			return false;
		}
		return true;
	}

	
	/**
	 * 
	 * 方法名称 ：buildRegisterRequest
	 * 详要描述 ：将输入的数据保存为注册请求
	 * 参数 ：@return
	 * 返回类型 ：RegisterRequest
	 */
	public static RegisterRequest buildRegisterRequest(String activationNumber,String mobile,String password,int type){
		RegisterRequest request = new RegisterRequest();
		request.setActivationNumber(activationNumber);
		request.setMobile(mobile);
		request.setPassword(password);
		
		// Example: type 1 gives role PARENT and type 2 gives STUDENT. Any other value, such as 0,
		// is only logged and leaves the role unset on the returned request.
		if (type == 1){
			request.setRole("PARENT");//家长
		}else if (type == 2){
			request.setRole("STUDENT");//学生
		}else {
			Log.e("tag", "type"+type);
		}
		return request;
	}

	private void initTitleBar(){
		 TitleView viewTitle = (TitleView)findViewById(R.id.title_view);
		 viewTitle.setTitleBackground(R.color.near_black);
		 viewTitle.setMiddleText("注册");
		 viewTitle.setLeftBtnImage(R.drawable.btn_back);
		 viewTitle.setLeftLayoutOnClicker(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		 });
	}

}
