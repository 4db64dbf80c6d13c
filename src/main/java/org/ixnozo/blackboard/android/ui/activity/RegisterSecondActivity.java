/*
 * Handles the second registration step: it shows the phone number the code was sent to, runs a
 * 60-second resend countdown, and collects the code, a password and its confirmation. initContent
 * builds the title bar, counter and layouts first, then reads the intent extras and looks up the
 * three edit fields. validateInput therefore depends on initContent having finished. Listener,
 * timer and dialog classes receive this activity and can reach the package-visible fields: the
 * layouts, counterText, phoneNum, invitationNum, validationCode, password, registerRequest,
 * inputMethodManager and role. The countdown is cancelled in onDestroyHook.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.PasswordValidator;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.request.RegisterRequest;

/**
 * 功能：注册（手机验证码填写、设置密码）
 */
public class RegisterSecondActivity extends BaseActivity {

    private TextView resendText;
    private EditText validationCodeEdit, passwordEdit, confirmPasswordEdit;
    LinearLayout waitLayout, rootLayoutSecond;
    private LinearLayout rootLayout;
    private RegisterSecondCountDownTimer countDownTimer;
    TextView counterText;
    /**
     * phoneNum and invitationNum come from the launching intent. validationCode and password are
     * written each time validateInput runs.
     */
    java.lang.String phoneNum;
    java.lang.String invitationNum;
    java.lang.String validationCode;
    java.lang.String password;
    private java.lang.String confirmPassword;
    RegisterRequest registerRequest;
    InputMethodManager inputMethodManager;
    /**
     * Stays 0 when there are no extras or when the "extra_role_value" int is absent, because that
     * value is passed to getInt as the default.
     */
    int role = 0;

    private void loadExtrasAndViews() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.get returns null for a missing key, so a missing phone or invitation extra
            // leaves the field null. Any value that is not a String fails the cast.
            phoneNum = (java.lang.String) extras.get("extra_phone_num");
            invitationNum = (java.lang.String) extras.get("extra_invitation_num");
            role = extras.getInt("extra_role_value", role);
        }

        validationCodeEdit = (EditText) findViewById(R.id.et_validation_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_password);

        ((TextView) findViewById(R.id.text_phone_title)).setText("注册码已发送 " + phoneNum);
    }

    private void initTitleAndCounter() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        waitLayout = (LinearLayout) findViewById(R.id.ll_wait);
        rootLayoutSecond = (LinearLayout) findViewById(R.id.ll_resend);
        inputMethodManager = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setMiddleText("注册");
        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setRightButton("下一步", 0);
        titleView.setRightLayoutOnClicker(new RegisterSecondNextClickListener(this));
        titleView.setLeftLayoutOnClicker(new RegisterSecondBackClickListener(this));

        counterText = (TextView) findViewById(R.id.tv_counter);
        resendText = (TextView) findViewById(R.id.tv_resend);
        // Lasts 60000 ms and ticks every 1000 ms, about 60 ticks. It starts as soon as the screen
        // is built, not when the user asks for a code.
        countDownTimer = new RegisterSecondCountDownTimer(this, 60000, 1000);
        countDownTimer.start();
        resendText.setOnClickListener(new RegisterSecondResendClickListener(this));

        rootLayout.setOnClickListener(new RegisterSecondWaitClickListener(this));
    }

    /**
     * All three inputs are read into fields before any check runs, so even failing input
     * overwrites password and validationCode. The checks run in order: password rule, then
     * confirmation match, then non-empty code. Only the first failure shows a toast. For example,
     * a valid password with a mismatched confirmation and an empty code shows only the mismatch
     * toast and returns false. The method returns true only when all three checks pass.
     */
    final boolean validateInput() {

        boolean validated = false;
        password = getInputText(passwordEdit);
        confirmPassword = getInputText(confirmPasswordEdit);
        validationCode = getInputText(validationCodeEdit);

        if (!PasswordValidator.isValid(password)) {
            Toast.makeText(context, R.string.password_not_valid, Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isEqual(password, confirmPassword)) {
            Toast.makeText(context, R.string.password_confirm_not_equal, Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(validationCode)) {
            Toast.makeText(context, R.string.register_code_not_null, Toast.LENGTH_SHORT).show();
        } else {
            validated = true;
        }
        return validated;
    }

    /**
     * The order matters: the counter starts before the extras are read, and the edit fields exist
     * only after loadExtrasAndViews.
     */
    @Override
    protected void initContent() {
        setContentView(R.layout.register_second_activity);
        initTitleAndCounter();
        loadExtrasAndViews();
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onPauseHook() {
    }

    @Override
    protected void onDestroyHook() {
        // Stops the countdown started in initTitleAndCounter. The null check covers destruction
        // before initContent created it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The dialog has only a positive button, and RegisterSecondDialogConfirmListener handles it.
     * Dismissing the dialog any other way triggers nothing here.
     */
    public void showReceiveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("点击确定后将会收到来电，请注意接收听获取您的验证码")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new RegisterSecondDialogConfirmListener(this))
                .show();
    }
}
