/*
 * Account-verification step of password recovery: the user enters a phone number to request a
 * code, then types the code to continue. requestVerificationCode checks the number with
 * PasswordValidator.isMobile and hands it to a SendVerificationCodeTask through executeTask;
 * showSmsNoticeDialog starts the same request behind a confirmation prompt. The setup button goes
 * on only when checkVerificationCode finds a non-empty code, and then shows the loading dialog. A
 * VerificationCountDownTimer is created in initViews and cancelled in onDestroy.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

/**
 * 类描述：找回密码的验证界面
 */
public class ResetVerificationPasswordActivity extends BaseActivity {
	
	//手机号EditText
	EditText phoneEdit;
	private Button setupPasswordButton;
	
	 //获取校验码的Button
    Button getCodeButton;
    
    //获取按钮是否可用
    boolean codeButtonEnabled = true;
	
    private TextView contactText; 
    
    TextView verifyPromptText;
    
   //校验码EditText
    EditText verificationCodeEdit;
    
    //倒计时
    VerificationCountDownTimer countDownTimer;
    
    String pendingText;
    
    //获取验证码时间戳
    long sendTimestamp = 0L;
    
    String phoneNumber = null;
    
    //错误提示
    String errorMessage;
    
    NoticeDialog loadingDialog;
	 
	@Override
	protected void initContent() {
		setContentView(R.layout.reset_verification_password_activity);
		initTitleBar();
		initViews();
		setListeners();
	}
	
	
	 
	  @Override
	    protected void onResume() {
	        super.onResume();
	        // The keyboard opens on the code field whenever the screen resumes.
	        showSoftInput(verificationCodeEdit);
	  }

	@Override
	protected void onDestroy() {
		// Relies on initViews having created the timer; cancelling it here stops its callbacks
		// once the screen is gone.
		countDownTimer.cancel();
		super.onDestroy();
	}
	
	/**
	 * 
	 * 方法名称 ：setCodeButtonEnabled
	 * 详要描述 ：设置获取校验码按钮是否可用
	 * 参数 ：@param bl
	 * 返回类型 ：void
	 */
	private void setCodeButtonEnabled(boolean bl){
		// Only the look changes, between the normal and the grey rounded drawables; setEnabled is
		// not called.
		if (bl){
			getCodeButton.setBackgroundResource(R.drawable.btn_radiushalf);
			getCodeButton.setTextColor(getResources().getColor(R.color.white));
		}else {
			getCodeButton.setBackgroundResource(R.drawable.btn_radiushalf_gray_one);
			getCodeButton.setTextColor(getResources().getColor(R.color.dark_gray));
		}
	}
	
	
	private void initViews() {
		getCodeButton = (Button)findViewById(R.id.bt_verification_code);
		setupPasswordButton = (Button)findViewById(R.id.bt_setup_password);
		verificationCodeEdit = (EditText)findViewById(R.id.et_verification_code);
		phoneEdit = (EditText)findViewById(R.id.et_phone);
		contactText = (TextView)findViewById(R.id.tv_contact); 
		verifyPromptText = (TextView)findViewById(R.id.tv_verify_prompt);
        // 60000 ms in total with 1000 ms intervals, that is 60 ticks of one second each.
        countDownTimer = new VerificationCountDownTimer(this, 60000L, 1000L);
	}

	private void setListeners() {
		getCodeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestVerificationCode();
			}
		});
		
		setupPasswordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 校验码验证
				 */
				if (checkVerificationCode()){
					// Only emptiness of the code is checked locally before the dialog appears.
					showLoadingDialog();
				}
			}

			
		});
		
		
		contactText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIUtils.callContactPhone();
			}
		});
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
		// Read and written back after show(): full display width, bottom gravity, zero offsets and
		// 90% opacity.
		WindowManager.LayoutParams wl = w.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.width = (int) (display.getWidth() * 1.0);
		wl.alpha = 0.9f;
		w.setAttributes(wl);
	}
	/**
	 * 
	 * 方法名称 ：checkVerificationCode
	 * 详要描述 ：检查校验码是否正确  
	 * 参数 ：@return
	 * 返回类型 ：boolean
	 */
	  final boolean checkVerificationCode(){
		String verificationCode = getInputText(verificationCodeEdit);
		// Empty input stores and toasts the prompt message and returns false; any non-empty text
		// returns true.
		if (StringUtils.isEmpty(verificationCode)){
			errorMessage = getResources().getString(R.string.register_input_activation);
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	  /**
	   * 
	   * 方法名称 ：requestVerificationCode
	   * 详要描述 ：获取验证码
	   * 返回类型 ：void
	   */
  final void requestVerificationCode(){
		phoneNumber = getInputText(phoneEdit);
		
		// An invalid number only shows a toast and sends nothing; a valid one goes to a new
		// SendVerificationCodeTask.
		if (!PasswordValidator.isMobile(phoneNumber)){
			Toast.makeText(context, getResources().getString(R.string.effective_mobile_phone), Toast.LENGTH_SHORT).show();
		}else {
			executeTask(new SendVerificationCodeTask(this, phoneNumber));
		}
	}

	private void initTitleBar(){
		 TitleView viewTitle = (TitleView)findViewById(R.id.title_view);
		 viewTitle.setTitleBackground(R.color.near_black);
		 viewTitle.setMiddleText(getResources().getString(R.string.retrieve_password_verify_account));
		 viewTitle.setLeftBtnImage(R.drawable.btn_back);
		 viewTitle.setLeftLayoutOnClicker(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		 });
	}
    /**
     * 
     * 方法名称 ：showSmsNoticeDialog
     * 详要描述 ：展示获取短信验证码提示框
     * 返回类型 ：void
     */
    public void showSmsNoticeDialog(){
    	new AlertDialog.Builder(ResetVerificationPasswordActivity.this)
        .setTitle("点击确定后将会收到来电，请注意接收听获取您的验证码")
        .setIcon(android.R.drawable.ic_dialog_info)
        .setPositiveButton("确定",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
            	// The phone field is read when the positive button is tapped, so the request uses
            	// whatever number is in the field at that moment; the dialog is dismissed
            	// afterwards.
            	phoneNumber = getInputText(phoneEdit);
        		executeTask(new SendVerificationCodeTask(ResetVerificationPasswordActivity.this, phoneNumber));
                dialog.dismiss();
            }
        })
        .show();
    }

}
