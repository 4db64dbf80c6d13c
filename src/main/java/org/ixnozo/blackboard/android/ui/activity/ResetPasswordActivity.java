/*
 * Password reset screen. It shows the phone number the code was sent to, runs a 60-second resend
 * countdown, and collects the code, a new password and its confirmation. initContent builds the
 * title bar and counter first, then reads the extras and looks up the edit fields. validateInput
 * reads and checks the three inputs. buildResetRequest then copies the stored code and password
 * into a ChangeNewPasswordRequest held in resetRequest. Both methods are package-visible for other
 * classes that receive this activity, and they must run in that order. The countdown is cancelled
 * in onDestroy before the superclass runs.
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
import org.ixnozo.blackboard.protocol.request.ChangeNewPasswordRequest;

public class ResetPasswordActivity extends BaseActivity {

    private TextView resendText;
    private EditText codeEdit, passwordEdit, confirmEdit;
    LinearLayout waitLayout, resendLayout;
    private LinearLayout rootLayout;
    private ResetPasswordCountDownTimer countDownTimer;
    TextView counterText;
    java.lang.String phoneNum;
    private java.lang.String validationCode;
    private java.lang.String password;
    private java.lang.String confirmPassword;
    ChangeNewPasswordRequest resetRequest;
    InputMethodManager inputMethodManager;

    private void loadExtrasAndViews() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With no extras, phoneNum stays null.
            phoneNum = (java.lang.String) extras.get("extra_phone_num");
        }

        codeEdit = (EditText) findViewById(R.id.et_validation_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmEdit = (EditText) findViewById(R.id.et_confirm_password);

        ((TextView) findViewById(R.id.text_phone_title)).setText("验证码已发送 "
                + phoneNum);
    }

    private void initTitleAndCounter() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        waitLayout = (LinearLayout) findViewById(R.id.ll_wait);
        resendLayout = (LinearLayout) findViewById(R.id.ll_resend);
        inputMethodManager = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setMiddleText("重置密码");
        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setRightButton("确定重置", 0);
        titleView.setRightLayoutOnClicker(new ResetPasswordNextClickListener(this));
        titleView.setLeftLayoutOnClicker(new ResetPasswordBackClickListener(this));

        counterText = (TextView) findViewById(R.id.tv_counter);
        resendText = (TextView) findViewById(R.id.tv_resend);
        // Runs for 60000 ms with ticks every 1000 ms, about 60 ticks. It starts when the screen is
        // built.
        countDownTimer = new ResetPasswordCountDownTimer(this, 60000, 1000);
        countDownTimer.start();
        resendText.setOnClickListener(new ResetPasswordResendClickListener(this));

        rootLayout.setOnClickListener(new ResetPasswordWaitClickListener(this));
    }

    /**
     * Uses the values stored by the last validateInput call. If it runs first, both are null. Only
     * the code and the password are set; the phone number is not put into the request.
     */
    final void buildResetRequest() {
        resetRequest = new ChangeNewPasswordRequest();
        resetRequest.setCode(validationCode);
        resetRequest.setPassword(password);
    }

    /**
     * Reads all three inputs into fields before checking. The checks run in order: password rule,
     * then confirmation match, then non-empty code, and only the first failure shows a toast. For
     * example, "abc" typed twice with code "1234" stops at the password rule if PasswordValidator
     * rejects it. The method returns true only when all three checks pass.
     */
    final boolean validateInput() {

        boolean validated = false;
        password = getInputText(passwordEdit);
        confirmPassword = getInputText(confirmEdit);
        validationCode = getInputText(codeEdit);

        if (!PasswordValidator.isValid(password)) {
            Toast.makeText(context, R.string.password_not_valid, Toast.LENGTH_SHORT)
                    .show();
        } else if (!StringUtils.isEqual(password, confirmPassword)) {
            Toast.makeText(context, R.string.password_confirm_not_equal,
                    Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(validationCode)) {
            // Uses the same string resource as the registration flow for an empty code.
            Toast.makeText(context, R.string.register_code_not_null,
                    Toast.LENGTH_SHORT).show();
        } else {
            validated = true;
        }
        return validated;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_reset_password);
        initTitleAndCounter();
        loadExtrasAndViews();

    }

    /**
     * Overrides onDestroy itself rather than a hook. The countdown is cancelled before
     * super.onDestroy, and the null check covers destruction before initContent.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The dialog has only a positive button, handled by ResetPasswordDialogConfirmListener.
     */
    public void showReceiveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("点击确定后将会收到来电，请注意接收听获取您的验证码")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new ResetPasswordDialogConfirmListener(this)).show();
    }

}
