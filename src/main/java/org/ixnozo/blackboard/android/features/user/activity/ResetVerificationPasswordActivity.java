/*
 * Lets a user set a new password after proving ownership of a phone with a verification code, in a
 * recovery, change or reset flow chosen by the "from" extra. Text watchers on the phone, code and
 * password fields keep the submit button enabled only while all three pass their checks. Submit
 * validates the fields again, then sends phone, password and code through ClassroomUserFacade.
 * Code requests alternate between SMS and voice: each successful request starts a 60-second
 * ResendTimer, and when it ends the send mode flips and the button label changes. On success the
 * result goes back to the caller with code 4388, or, in flow 2, to AccountNavigator.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.skin.SkinResources;
import com.common.module.region.DensityUtils;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastHelper;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import org.ixnozo.blackboard.protocol.request.ActivationRequest;
import com.ixravel.logic.http.request.user.ForgotPasswordRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.validate.InputValidator;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.user.common.AccountNavigator;
import org.ixnozo.blackboard.android.ui.dialog.BottomOptionsDialog;
import org.ixnozo.blackboard.android.ui.widget.SubTitleView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class ResetVerificationPasswordActivity extends BaseActivity {
    private EditText passwordInput;
    private CheckBox showPasswordCheck;
    private EditText verificationCodeInput;
    private TextView sendCodeView;
    private Button setPasswordButton;
    private EditText phoneInput;
    private TextView contactView;
    /**
     * Built on first use and shown again on later requests.
     */
    private CommonDialog.Builder phoneTipsDialog;
    private ImageView clearPhoneButton;
    private SubTitleView subTitleView;
    /**
     * Flow selector read in onPrepareData, default 1. Flows 1 and 2 take the phone from the
     * logged-in user, flow 2 skips the success dialog, and flows 1, 2 and 3 each choose a
     * subtitle.
     */
    private int from;

    /**
     * Cached like phoneTipsDialog; built on the first successful reset outside flow 2.
     */
    private CommonDialog.Builder updateSuccessDialog;



    private ResendTimer resendTimer;
    private String phoneNum;
    /**
     * Opens the screen for a result with request code 4388 and no phone extra; in flows 1 and 2
     * the phone comes from the logged-in user instead.
     */
    public static void start(Activity activity, int flag) {
        Intent starter = new Intent(activity, ResetVerificationPasswordActivity.class);
        starter.putExtra("from", flag);
        activity.startActivityForResult(starter, 4388);
    }

    /**
     * Also passes a phone number, which initViews uses only when the flow is neither 1 nor 2.
     */
    public static void start(Activity activity, int flag, String phoneNum) {
        Intent starter = new Intent(activity, ResetVerificationPasswordActivity.class);
        starter.putExtra("from", flag);
        starter.putExtra(phoneNumKey,phoneNum);
        activity.startActivityForResult(starter, 4388);
    }

    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_reset_verification_password);
        // from must be read before initViews and finishRefresh, because both branch on it.
        from=this.getIntent().getIntExtra("from",1);
        initViews();
        // Only wires click listeners, so the views found by initViews must already exist.
        onForeground();
        finishRefresh();
    }

    private void initViews() {
        passwordInput = (EditText) findViewById(R.id.et_password);
        showPasswordCheck = (CheckBox) findViewById(R.id.cb_visual);
        sendCodeView = (TextView) findViewById(R.id.bt_get_forget_pwd_msg);
        setPasswordButton = (Button) findViewById(R.id.bt_setup_password);
        verificationCodeInput = (EditText) findViewById(R.id.et_verification_code);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        contactView = (TextView) findViewById(R.id.tv_contact);
        subTitleView = (SubTitleView) findViewById(R.id.subTitleView);
        clearPhoneButton=findViewById(R.id.iv_phone_clear);
        // 60 000 ms with a tick every 1000 ms; each tick writes the remaining whole seconds to
        // countdownSeconds.
        resendTimer = new ResendTimer(60 * 1000, 1000);

        // Each field gets its own watcher, but each watcher recomputes the state from all three
        // fields, so an edit in any field updates the button.
        verificationCodeInput.addTextChangedListener(new VerificationTextWatcher());
        passwordInput.addTextChangedListener(new VerificationTextWatcher());
        phoneInput.addTextChangedListener(new VerificationTextWatcher());

        // A listener that does nothing; setting it makes the password field clickable with no
        // action.
        passwordInput.setOnClickListener(ResetVerificationPasswordActivity::ignoreClick);

        // Flows 1 and 2 prefill the logged-in user's number; other flows use the number passed to
        // start, which may be absent.
        if (from==2||from==1) {
            phoneNum= Myself.get().getMobile();
        } else {
            if (getIntent()!=null){
                phoneNum=getIntent().getStringExtra(phoneNumKey);
            }
        }

        // A missing number leaves the field empty, and the cursor is then placed after whatever
        // text was set.
        phoneInput.setText(StringHelper.isEmpty(phoneNum) ? "" : phoneNum);
        phoneInput.setSelection(phoneInput.getText().length());

        // The password starts masked; togglePasswordVisibility switches the masking according to
        // the checkbox.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // INVISIBLE rather than GONE keeps the clear icon's space in the layout.
        clearPhoneButton.setVisibility(StringHelper.isNotBlank(ContentUtils.getEditTextValue(phoneInput))? View.VISIBLE:View.INVISIBLE);
    }


    /**
     * After each switch the cursor is moved to the end, so typing continues after the last
     * character.
     */
    private void togglePasswordVisibility() {
        if (!showPasswordCheck.isChecked()) {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        ContentUtils.moveCursorToEnd(passwordInput);
    }
    private void onForeground() {
        showPasswordCheck.setOnClickListener(this::onTogglePasswordClick);
        sendCodeView.setOnClickListener(this::onSendCodeClick);
        setPasswordButton.setOnClickListener(this::onSubmitClick);
        contactView.setOnClickListener(this::onCustomerServiceClick);
        clearPhoneButton.setOnClickListener(this::onClearPhoneClick);
    }

    final void onTogglePasswordClick(View source) {
        togglePasswordVisibility();
    }

    final void onSendCodeClick(View source) {
        // Clicks count only while countdownSeconds is 0 (before any countdown) or 1 (at the end of
        // one); for example, with 37 seconds left the click is ignored. sendMode then chooses an
        // SMS request (true) or the voice-call confirmation (false).
        if (countdownSeconds <= 1) {
            if (sendMode) {
                onBackground();
            } else {
                showPhoneVerificationTips();
            }
        }
    }

    final void onSubmitClick(View source) {
        // validateInputs also stores phone, password and verificationCode, which resetPassword
        // then receives. canSubmit is the watcher's latest result, so both checks must pass.
        if (validateInputs()) {
            if (canSubmit) {
                resetPassword(phone, password, verificationCode);
            }
        }
    }

    final void onCustomerServiceClick(View source) {
        showEmpty2();
    }

    final void onClearPhoneClick(View source) {
        // The watcher reacts to this change by hiding the clear icon and disabling submit.
        phoneInput.setText("");
    }

    /**
     * Remaining whole seconds from the last tick; only onTick writes it, so after the timer ends
     * it keeps the last tick's value.
     */
    private long countdownSeconds = 0;
    /**
     * phone, verificationCode and password are written by validateInputs; phone is also written
     * when a code is requested.
     */
    private String phone = null;
    private String verificationCode;
    private String password = null;
    /**
     * True means the next request is an SMS code and false a voice call; ResendTimer.onFinish
     * flips it after each countdown.
     */
    private boolean sendMode = true;
    /**
     * Set by the text watcher; false until all three fields pass its checks.
     */
    private boolean canSubmit = false;

    /**
     * Extra key used both to put and to read the phone number.
     */
    private static String phoneNumKey="phone_num_key";
    /**
     * Sends an SMS code only for a valid mobile number; an invalid one shows a toast and sends
     * nothing.
     */
    private void onBackground() {
        phone = ContentUtils.getEditTextValue(phoneInput);
        if (!InputValidator.isValidMobile(phone)) {
            ToastHelper.show(R.string.effective_mobile_phone);
            return;
        }
        requestActivation();
    }

    /**
     * 获取手机验证码
     */
    private void requestActivation() {
        ActivationRequest request = new ActivationRequest();
        request.setMobile(phone);
        // The facade call takes the phone string directly. Success shows a toast and a dialog
        // about intercepted codes, then starts the countdown; failure only shows a toast and
        // leaves the send button usable.
        addDisposable(
                ClassroomUserFacade
                        .getInstance()
                        .requestPasswordActivation(phone)
                        .observe(
                                new ValueListener.ValueListenerBase() {
                                    @Override
                                    public void onValue(Object value) {
                                        onResponse((BooleanResponse) value);
                                    }

                                    public void onResponse(BooleanResponse response) {
                                        if (response.isSuccessful()) {
                                            ToastHelper.show(R.string.access_validation_success);
                                            CommonDialog.CommonDialogBuilder builder = (CommonDialog.CommonDialogBuilder) CommonDialogService.getInstance().createDialog(ResetVerificationPasswordActivity.this)
                                                    .setTitle(R.string.dialog_prompt);
                                            builder.setMessage(R.string.verification_code_interception)
                                                    .addButton(R.string.well, CommonDialog::close, null)
                                                    .show(getSupportFragmentManager(), "VerificationCodeInterceptionDialog");

                                            resendTimer.start();//开始倒计时
                                        } else
                                            ToastHelper.show(R.string.access_validation_failed);
                                    }
                                }
                        )
        );
    }


    /**
     * 语音验证手机
     */
    private void finishLoadMore() {
        // The number is read from the phone field now, as for an SMS code, since it may have been
        // edited after the SMS was sent; an invalid one is refused the same way.
        phone = ContentUtils.getEditTextValue(phoneInput);
        if (!InputValidator.isValidMobile(phone)) {
            ToastHelper.show(R.string.effective_mobile_phone);
            return;
        }
        // Success starts the same countdown as an SMS request, and when it ends sendMode flips
        // back to true, so the next send is an SMS again.
        addDisposable(ClassroomUserFacade.getInstance().verifyVoice(phone).observe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                onResponse((BooleanResponse) value);
            }

            public void onResponse(BooleanResponse response) {
                if (response.isSuccessful()) {
                    resendTimer.start(); // 开始倒计时
                    ToastHelper.show(R.string.verify_phone_tips);
                } else {
                    ToastHelper.show(R.string.voice_activation_reqeust_error);
                }
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, the keyboard opens on the code field.
        DensityUtils.showSoftInput(this, verificationCodeInput);
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they do not change views after the activity is destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    static final void ignoreClick(View v) {

    }



    /**
     * An inner class, so its callbacks read and write the activity's sendMode, countdownSeconds
     * and send button.
     */
    class ResendTimer extends CountDownTimer {
        ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Flipping here makes requests alternate, for example SMS, then voice, then SMS.
            sendMode = !sendMode;
            updateSendCodeButton(sendMode);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction; for example, 45 800 ms left gives 45.
            long seconds = millisUntilFinished / 1000;
            countdownSeconds = seconds;

            // While counting, the label uses the placeholder colour and shows the resend text, a
            // gap of 10 and the seconds in the title colour.
            sendCodeView.setTextColor(SkinResources.getInstance().getColor2(R.color.com_alert_placeholder_color));
            sendCodeView.setText(new SpanUtils()
                    .append(getString(R.string.resend_code))
                    .appendSpace(10)
                    .append(seconds + "")
                    .setForegroundColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
                    .create());
        }
    }


    class VerificationTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Reads the field rather than the stored phone, because the watcher runs on every
            // keystroke before any submit.
            String phone = phoneInput.getText().toString();
            //校验验证码、手机号码和密码
            canSubmit = InputValidator.isVerificationCode(verificationCodeInput.getText().toString())
                    && InputValidator.isMobileInput(phone) && InputValidator.isPasswordInput(passwordInput.getText().toString());
            setPasswordButton.setEnabled(canSubmit);//确定button是否可点
            clearPhoneButton.setVisibility(StringHelper.isNotBlank(phone)? View.VISIBLE:View.INVISIBLE);

            // 验证码长度 6 且密码为空时自动滑动到底部
            if (verificationCodeInput.getText().length() == 6 && passwordInput.getText().length() == 0) {
                new Handler().postDelayed(() -> {
                    ((ScrollView) findViewById(R.id.sv)).fullScroll(View.FOCUS_DOWN);
                    passwordInput.requestFocus();
                }, 500);
            }
        }
    }

    /**
     * 倒计时结束后恢复发送验证码按钮，true 为短信验证码，false 为语音验证码
     * @param resend
     */
    private void updateSendCodeButton(boolean resend) {
        // Restores the link colour that onTick replaced.
        sendCodeView.setTextColor(SkinResources.getInstance().getColor2(R.color.blue_btn_text_color));
        sendCodeView.setText(resend ? R.string.get_sms_verification : R.string.get_phone_verification);
    }

    /**
     * 检测输入框合法性
     */
    private boolean validateInputs() {
        // Checks run in field order and stop at the first failure, each with its own toast; a
        // blank phone and a malformed phone get different messages.
        phone = ContentUtils.getEditTextValue(phoneInput);
        if (StringHelper.isBlank(phone)) {
            ToastHelper.show(R.string.please_input_right_phone_number);
            return false;
        }
        if (!InputValidator.isValidMobile(phone)) {
            ToastHelper.show(R.string.not_standard);
            return false;
        }
        verificationCode = ContentUtils.getEditTextValue(verificationCodeInput);
        if (StringHelper.isBlank(verificationCode)) {
            ToastHelper.show(R.string.register_input_activation);
            return false;
        }
        password = ContentUtils.getEditTextValue(passwordInput);
        if (StringHelper.isBlank(password)) {
            ToastHelper.show(R.string.please_input_password);
            return false;
        } else if (!InputValidator.isValidPassword(password)) {
            ToastHelper.show(R.string.password_not_valid, 1);
            return false;
        }

        return true;
    }

    /**
     * 重置密码
     * @param phone
     * @param password
     * @param verificationCode
     */
    private void resetPassword(String phone, String password, String verificationCode) {
        // The phone goes into the constructor, and the password and code are added through
        // setters.
        ForgotPasswordRequest request = new ForgotPasswordRequest(phone);
        request.setPassword(password);
        request.setCode(verificationCode);
        addDisposable(
                ClassroomUserFacade
                        .getInstance()
                        .setNewPassword(request)
                        .observe(
                                new ValueListener.ValueListenerBase() {
                                    @Override
                                    public void onValue(Object value) {
                                        onResponse((BooleanResponse) value);
                                    }

                                    public void onResponse(BooleanResponse response) {
                                        if (response.isSuccessful()) {
                                            // Flow 2 hands off to AccountNavigator and shows no
                                            // dialog. Other flows show a dialog that only its
                                            // button can close, and closing it returns the result.
                                            if(from==2){
                                                ToastHelper.show(R.string.change_pwd_success);
                                                AccountNavigator.afterPasswordChanged(ResetVerificationPasswordActivity.this);
                                                return;
                                            }
                                            // Built on the first success and reused;
                                            // setCancelable(false) keeps the dialog open until its
                                            // button closes it and calls finishWithResult.
                                            if (updateSuccessDialog == null) {
                                                updateSuccessDialog = ((CommonDialog.CommonDialogBuilder) ((CommonDialog.CommonDialogBuilder) CommonDialogService.getInstance().createDialog(ResetVerificationPasswordActivity.this)
                                                        .setTitle(R.string.tips_title))
                                                        .setMessage(R.string.update_password_success)
                                                        .setCancelable(false))
                                                        .addButton(R.string.oh_i_see,
                                                                dialog -> {
                                                                    dialog.close();
                                                                    finishWithResult();
                                                                },
                                                                null);

                                                updateSuccessDialog.show(getSupportFragmentManager(), "UpdatePasswordSuccessDialog");
                                            } else {
                                                updateSuccessDialog.show(getSupportFragmentManager(), "UpdatePasswordSuccessDialog");
                                            }
                                        } else {
                                            ToastHelper.show(R.string.app_request_error);
                                        }

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A wrong or expired code comes as an error that the
                                        // app-wide handler leaves to the screen, so it is told here.
                                        if (e instanceof HttpRequestPacketException
                                                && !HttpRequestPacketException.isDefaultHandleException(((HttpRequestPacketException) e).getErrorCode())) {
                                            ToastHelper.show(e.getMessage());
                                        }
                                    }
                                }
                        )
        );
    }

    private void finishWithResult() {
        // Returns the stored phone under "username" with result code 4388, the same number as the
        // request code used by start.
        Intent i = new Intent();
        i.putExtra("username", phone);
        setResult(4388, i);
        finish();
    }

    public void showPhoneVerificationTips() {
        // The builder is cached, so a later tap shows the same dialog; confirming starts the voice
        // request before closing it.
        if (phoneTipsDialog == null) {
            phoneTipsDialog = ((CommonDialog.CommonDialogBuilder) CommonDialogService.getInstance().createDialog(this)
                    .setTitle(R.string.tips_title))
                    .setMessage(R.string.phone_verification_tips)
                    .addButton(R.string.dialog_cancel, CommonDialog::close, null)
                    .addButton(R.string.dialog_confirm, dialog -> {
                        finishLoadMore();
                        dialog.close();
                    }, null);
        }

        phoneTipsDialog.show(getSupportFragmentManager(), "PhoneVerificationTipsDialog");
    }

    /**
     * 打开选择对话框
     */
    private void showEmpty2() {
        // Only option 1 is kept, and it dials the customer-service number from resources.
        new BottomOptionsDialog(this)
                .setTitleResource(R.string.call_customer_service)
                .hideOption2()
                .setListener(new BottomOptionsDialog.OptionListener() {
                    @Override
                    public void onOption1Selected() {
                        ResetVerificationPasswordActivity activity = ResetVerificationPasswordActivity.this;
                        ContentUtils.callPhone((Context) activity, activity.getString(R.string.customer_service_phone_number));
                    }

                    @Override
                    public void onOption2Selected() {
                    }
                })
                .showAtBottom();
    }



    private void finishRefresh() {
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        // The back button in the title finishes the activity directly.
        titleView.showBackBtn().setBackBtnPadding(R.string.back_20026_3).setBackBtnOnClick(
                view -> finish()
        );
        // Flow 1 and any unknown value share the recovery subtitle, while flows 2 and 3 get their
        // own.
        switch (from) {
            case 1:
                subTitleView.setSubtitle(R.string.retrieve_password_verify_account);
                break;
            case 2:
                subTitleView.setSubtitle(R.string.change_pwd_by_verification_title);
                break;
            case 3:
                subTitleView.setSubtitle(R.string.reset_password);
                break;
            default:
                subTitleView.setSubtitle(R.string.retrieve_password_verify_account);
                break;
        }
    }
}
