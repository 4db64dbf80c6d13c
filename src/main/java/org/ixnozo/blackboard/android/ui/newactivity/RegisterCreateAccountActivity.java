/*
 * Runs the registration screen where a phone number and a verification code are entered. initViews
 * reads the role and invitation code extras, and each clickable view gets a listener class built
 * with this activity; the non-private fields are reachable from those classes in the same package.
 * sendVerificationCode validates the phone number and runs SendCodeTask, while checkInput
 * validates both fields and leaves a prompt message on failure. Result and agreement dialogs
 * appear at the bottom at full display width, and the count-down timer is cancelled in onDestroy.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.dialog.ConfirmDialog;
import org.ixnozo.blackboard.android.ui.dialog.NoticeDialog;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.PasswordValidator;
import org.ixnozo.blackboard.android.util.StringUtils;

/**
 * 注册账号
 */

public class RegisterCreateAccountActivity extends BaseActivity{
    
    Button verificationCodeButton;
    private Button nextStepButton;
    private EditText verificationCodeInput;
    EditText phoneInput;
    private TextView contactText;
    TextView verifyPromptText;
    private RelativeLayout agreementLayout;
    /**
     * phoneNumber and activationCode start empty and are refreshed from the inputs by
     * sendVerificationCode and checkInput; promptMessage holds the text for the last failed check.
     */
    String phoneNumber = "",activationCode = "",promptMessage,invitationCode;
    int userRole = 1;
    VerificationCountDownTimer countDownTimer;
    long lastSentTime = 0;
    boolean nextEnabled = true, agreementChecked = false;
    NoticeDialog noticeDialog;

    /**
     * Type 1 builds a two-button dialog offering direct login or another number; any other type
     * hides the left button and offers only retry. The init calls follow the text setters so each
     * part is built from the texts just set.
     */
    private void showResultDialog(int type){
        ConfirmDialog dialog = new ConfirmDialog(context, R.style.generalDialogStyle);
        Display display= this.getWindowManager().getDefaultDisplay();
        if (type==1) {
            dialog.setTitleText(getResources().getString(R.string.have_registered));
            dialog.setLeftButtonText(getResources().getString(R.string.login_directly));
            dialog.setRightButtonText(getResources().getString(R.string.use_another));
            dialog.initTitle();
            dialog.initButtons();
            dialog.initRightButton();
            dialog.initLayout();
        }else{
            dialog.setTitleText(getResources().getString(R.string.activation_error));
            dialog.setRightButtonText(getResources().getString(R.string.retry));
            dialog.initTitle();
            dialog.initButtons();
            dialog.hideLeftButton();
            dialog.initRightButton();
            dialog.initLayout();
        }
        dialog.setOnButtonClickListener(new VerifyDialogClickListener(this, type, dialog));
        Window window = dialog.getWindow();  
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        dialog.show();
        // These attributes are applied after show, giving the window zero offset, the full display
        // width (width times 1.0) and full opacity.
        WindowManager.LayoutParams lp = window.getAttributes();  
        lp.x = 0;  
        lp.y = 0;  
        lp.width = (int) (display.getWidth()*1.0);  
        lp.alpha=1.0f;
        window.setAttributes(lp);
    }
    
    private void updateVerifyButton(boolean effective){
        if (effective) {
            verificationCodeButton.setBackgroundResource(R.drawable.btn_radiushalf);
            verificationCodeButton.setTextColor(getResources().getColor(R.color.white));
        }else{
            verificationCodeButton.setBackgroundResource(R.drawable.btn_radiushalf_gray_one);
            verificationCodeButton.setTextColor(getResources().getColor(R.color.dark_gray));
        }
    }
    
    private void initViews(){
        Intent intent = getIntent();
        // Role defaults to 1 when the extra is missing; invitationCode is null when absent.
        userRole = intent.getIntExtra("user_role", 1);
        invitationCode = intent.getStringExtra("invitationcode");
        verificationCodeButton = (Button) findViewById(R.id.bt_verification_code);
        nextStepButton = (Button) findViewById(R.id.bt_next_step);
        verificationCodeInput = (EditText) findViewById(R.id.et_verification_code);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        contactText = (TextView) findViewById(R.id.tv_contact);
        verifyPromptText = (TextView) findViewById(R.id.tv_verify_prompt);
        agreementLayout = (RelativeLayout) findViewById(R.id.rl_registration_agreement);
        // Counts down 60000 ms in 1000 ms steps, which is 60 ticks.
        countDownTimer = new VerificationCountDownTimer(this, 60000, 1000);
        showSoftInput(verificationCodeInput);
    }
    
    private void setListeners(){
        agreementLayout.setOnClickListener(new AgreementClickListener(this));
        verificationCodeButton.setOnClickListener(new VerificationClickListener(this));
        nextStepButton.setOnClickListener(new NextStepClickListener(this));
        contactText.setOnClickListener(new ContactClickListener(this));
    }
    
    /**
     * A phone number failing PasswordValidator gets a short toast and nothing is sent. Otherwise
     * the previous activation code is cleared before SendCodeTask runs.
     */
    final void sendVerificationCode(){
        phoneNumber = getInputText(phoneInput);
        if(!PasswordValidator.isValid(phoneNumber)){
            Toast.makeText(context, getResources().getString(R.string.effective_mobile_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        activationCode = "";
        executeTask(new SendCodeTask(this));
    }
    
    /**
     * Keeps the dialog in noticeDialog; placement matches showResultDialog, at the bottom and full
     * display width, but at 0.9 opacity.
     */
    final void showAgreementDialog(){
        noticeDialog = new NoticeDialog(context, R.style.generalDialogStyle);
        Display display= this.getWindowManager().getDefaultDisplay();
        noticeDialog.setOnButtonClickListener(new NoticeDialogListener(this));
        Window window = noticeDialog.getWindow();  
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        noticeDialog.show();
        WindowManager.LayoutParams lp = window.getAttributes();  
        lp.x = 0;  
        lp.y = 0;  
        lp.width = (int) (display.getWidth()*1.0);  
        lp.alpha=0.9f;
        window.setAttributes(lp);
    }
    
    /**
     * Checks the phone first and the code second, stopping at the first empty one; an empty phone
     * sets the phone prompt and leaves the code field unread. It returns true only when both are
     * non-empty, and then leaves promptMessage as any earlier failure set it.
     */
    final boolean checkInput(){
        phoneNumber = getInputText(phoneInput);
        if (StringUtils.isEmpty(phoneNumber)) {
            promptMessage = getResources().getString(R.string.Input_cell_phone);
            return false;
        }
        activationCode = getInputText(verificationCodeInput);
        if (StringUtils.isEmpty(activationCode)) {
            promptMessage = getResources().getString(R.string.register_input_activation);
            return false;
        }
        return true;
    }
    
    private void initTitleBar(){
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleBackground(R.color.near_black);
        titleView.setMiddleText("注册");
        titleView.setLeftBtnImage(R.drawable.btn_back);
        titleView.setLeftLayoutOnClicker(new BackClickListener(this));
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.register_create_account_activity);
        initTitleBar();
        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the keyboard back for the code field each time the activity returns to the
        // foreground.
        showSoftInput(verificationCodeInput);
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so its ticks do not keep running after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
    /**
     * Shows an info dialog warning that an incoming call will deliver the code; only its confirm
     * button has a listener.
     */
    public void showCallHint() {
        new AlertDialog.Builder(this).setTitle("点击确定后将会收到来电，请注意接收听获取您的验证码")
                .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new ContactAlertClickListener(this)).show();
    }

}
