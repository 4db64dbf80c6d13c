package org.ixnozo.blackboard.android.features.user.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.common.module.BaseApplication;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.region.DensityUtils;
import com.common.module.rx.ViewClicks;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.common.module.view.dialog.CommonDialog;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import org.ixnozo.blackboard.protocol.request.ActivationRequest;
import com.ixravel.logic.http.request.user.LoginRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.GetTeacherInfoResponse;
import com.ixravel.commons.PhoneValidator;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.DeviceIdProvider;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.user.actions.LoginPresenter;
import org.ixnozo.blackboard.android.features.user.common.AccountNavigator;
import org.ixnozo.blackboard.android.features.user.common.SessionState;
import org.ixnozo.blackboard.android.features.user.presenter.UserView;
import org.ixnozo.blackboard.android.features.user.throttle.DebouncedClickListener;
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpActivity;
import org.ixnozo.blackboard.android.support.command.CommandHandler;
import org.ixnozo.blackboard.android.ui.dialog.ChangeEnvDialog;
import org.ixnozo.blackboard.android.ui.widget.SubTitleView;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 验证码登录界面
 * 快速登录走这里
 */
public class FastLoginActivity extends MvpActivity implements View.OnClickListener, UserView {

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.text_left)
    TextView tvProblem;
    @BindView(R.id.text_right)
    TextView tvPwdLogin;
    @BindView(R.id.tv_user_protocol)
    TextView tvUserProtocol;
    @BindView(R.id.iv_phone_clear)
    ImageView ivPhoneClear;
    @BindView(R.id.subTitleView)
    SubTitleView subTitleView;
    @BindView(R.id.tv_private_policy)
    TextView tvPrivatePolicy;
    @BindView(R.id.cb_agree)
    CheckBox cbAgree;

    private boolean loginEnabled = false;
    private SmsCountDownTimer smsTimer;
    private CommonDialog.Builder interceptionDialog;
    private CommonDialog.Builder errorTimesDialog;

    // 网页登录类型
    private String webLoginType = "WEB_LOGIN_DEFAULT";
    private String authLoginParams = "";


    @Override
    protected BasePresenter createPresenter() {
        // Delegates to the overridable factory so a subclass can supply its own LoginPresenter;
        // later casts assume the presenter is a LoginPresenter.
        return newPresenter();
    }


    public static void start(Context context, String username, boolean invalidDialog, String authLoginParams) {
        start(context, username, invalidDialog, null, authLoginParams);
    }

    public static void start(Context context, String username, boolean invalidDialog) {
        start(context, username, invalidDialog, null, "");
    }

    /**
     * NEW_TASK plus CLEAR_TASK makes this screen the only activity in a fresh task, so Back after
     * login cannot return to earlier screens, and a non-activity Context can start it. A null
     * xpUrl is stored as a null extra and later forwarded unchanged to the password screen.
     */
    public static void start(Context context, String username, boolean invalidDialog, String xpUrl, String authLoginParams) {
        Intent intent = new Intent(context, FastLoginActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("INVALID_DIALOG", invalidDialog);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("INTENT_XP_URL", xpUrl);
        intent.putExtra("KEY_AUTH_LOGIN_PARAMS_JSON", authLoginParams);

        context.startActivity(intent);
    }

    /**
     * Only the web login type is passed, so username, invalid-dialog and auth params are absent
     * and initViews falls back to defaults for them.
     */
    public static void startWebLogin(Context context, String webLoginType) {

        Intent intent = new Intent(context, FastLoginActivity.class);
        intent.putExtra("KEY_WEB_LOGIN_TYPE", webLoginType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

    }

    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_login);
        dispatchDelegateEvent();

        // When a session already exists, the form is never initialised and showLoading routes the
        // user onward at once; listeners, smsTimer and the phone-clear icon stay unset on this
        // path.
        if (Myself.get().isLogin()) {
            showLoading();
            return;
        }

        handleIntent(getIntent());
        initViews();
        bindListeners();

        // Sixty-second countdown ticking once a second, so the resend label counts roughly 59 down
        // to 0 before onFinish re-enables the button.
        smsTimer = new SmsCountDownTimer(1000 * 60, 1000);

        ivPhoneClear.setVisibility(StringHelper.isNotEmpty(ContentUtils.getEditTextValue(etPhone)) ? View.VISIBLE : View.INVISIBLE);

        requestPhonePermission();
    }

    private void requestPhonePermission() {

        // The device id is refreshed only when READ_PHONE_STATE is granted; denial leaves the
        // stored id unchanged and the login flow continues.
        PermissionsUtil.requestWithTip(this, new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                DeviceIdProvider davicdIdProvider = new DeviceIdProvider(Starter.getContext());
                AppConfig.instance.device().setIdfa(davicdIdProvider.queryDeviceId(Starter.getContext()));
            }

            @Override
            public void onDenied(String[] permissions) {

            }
        }, true, null, new String[]{Manifest.permission.READ_PHONE_STATE});


    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch into this instance only re-checks the invalid-session dialog; web login type
        // and auth params read in initViews keep their first values.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        boolean invalidDialog = intent.getBooleanExtra("INVALID_DIALOG", false);
        if (invalidDialog) {
            AccountNavigator.showInvalidDialog(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views may have been cleared by an unbind, so they are re-bound before use to avoid a
        // null phone field.
        if (etPhone == null) dispatchDelegateEvent();
        etPhone.setFocusable(true);
        etPhone.requestFocus();
        DensityUtils.showSoftInput(this, etPhone);
        // Re-read on every resume so an agreement given on another screen is reflected here.
        cbAgree.setChecked(SessionState.getInstance().isEnabled());
    }


    private void initViews() {

        // getStringExtra returns null when the extra is absent, so the default type is restored;
        // any other string switches the screen into bind-login mode below.
        webLoginType = getIntent().getStringExtra("KEY_WEB_LOGIN_TYPE");
        if (webLoginType == null) {
            webLoginType = "WEB_LOGIN_DEFAULT";
        }

        // May be null here, which is why onBackground tests it with isNotEmpty rather than
        // comparing to an empty string.
        authLoginParams = getIntent().getStringExtra("KEY_AUTH_LOGIN_PARAMS_JSON");
        subTitleView.setSubtitle(R.string.fast_login);
        subTitleView.setSubtitleDescribe(R.string.fast_login_hint);

        // Fires only after 8 taps within 3000 ms, opening the environment switch dialog.
        subTitleView.setOnClickListener(new DebouncedClickListener(8, 3000) {
            @Override
            public void onDebouncedClick() {
                CommandHandler.INSTANCE.init(BaseApplication.instance);
                new ChangeEnvDialog().show(getSupportFragmentManager(), "ChangeEnvDialog");
            }
        });
        tvLogin.setText(R.string.fast_login_btn);
        // phone
        findViewById(R.id.rl_phone_num).setVisibility(View.VISIBLE);
        // pwd
        findViewById(R.id.rl_user_name).setVisibility(View.GONE);
        findViewById(R.id.cb_pwd_display).setVisibility(View.INVISIBLE);

        tvCode.setText(R.string.get_sms_verification);
        etPwd.setHint(R.string.input_sms_code);
        etPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        // SMS codes are digits only, capped at 6 characters.
        etPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        tvProblem.setVisibility(View.VISIBLE);
        tvPwdLogin.setVisibility(View.VISIBLE);
        cbAgree.setChecked(SessionState.getInstance().isEnabled());
        // The listener stores the choice in the shared SessionState so it survives across login
        // screens.
        cbAgree.setOnCheckedChangeListener(FastLoginActivity::onAgreeChanged);

        if (!StringUtils.equals(webLoginType, "WEB_LOGIN_DEFAULT")) {
            subTitleView.setSubtitle(R.string.bind_login);
            tvLogin.setText(R.string.bind_login_btn);
            tvPwdLogin.setVisibility(View.GONE);
        }

        // Pre-fills the last known mobile and moves the cursor to its end.
        String phone = Myself.get().getMobile();
        if (!StringHelper.isEmpty(phone)) {

            etPhone.setText(phone);
            etPhone.setSelection(etPhone.length());

        }

    }


    static final void onAgreeChanged(CompoundButton buttonView, boolean isChecked) {
        SessionState.getInstance().setEnabled(isChecked);
    }

    private void bindListeners() {
        tvUserProtocol.setOnClickListener(this);
        tvPrivatePolicy.setOnClickListener(this);
        ivPhoneClear.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvProblem.setOnClickListener(this);
        tvPwdLogin.setOnClickListener(this);
        etPhone.addTextChangedListener(new LoginTextWatcher());
        etPwd.addTextChangedListener(new LoginTextWatcher());
        // Wrapped via addDisposable so the click subscription is released with the activity.
        addDisposable(ViewClicks.setClickListener(tvCode, v -> {
            requestSmsCode();
        }));
    }


    @Override
    public void onClick(View v) {
        // Reports the click for tracking before handling it.
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.iv_phone_clear:
                etPhone.setText("");
                break;
            case R.id.text_left:
                Intent intent = new Intent(FastLoginActivity.this, VoiceCodeLoginActivity.class);
                intent.putExtra("username", ContentUtils.getEditTextValue(etPhone));
                startActivity(intent);
                break;
            case R.id.text_right: // 密码登录
                Intent intent1 = new Intent(this, LoginActivity.class);
                intent1.putExtra("username", ContentUtils.getEditTextValue(etPhone));
                intent1.putExtra("INTENT_XP_URL", getIntent().getStringExtra("INTENT_XP_URL"));
                intent1.putExtra("KEY_AUTH_LOGIN_PARAMS_JSON", authLoginParams);
                startActivity(intent1);
                break;
            case R.id.tv_login:
                attemptLogin();
                break;
            case R.id.tv_private_policy:
                BridgeWebActivity.open(this, AppConfig.instance.serverConfig().getPrivacyPolicyUrl(), true, false);
                break;
            case R.id.tv_user_protocol:
                // Builds an app-scheme URI that the system resolves through ACTION_VIEW.
                String ixnozoUrl = "ixnozo_blackboard:\\" + IConstant.BLACKBOARD_REGISTER;
                Uri parse = Uri.parse(ixnozoUrl);
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(parse);
                startActivity(intent2);
                break;
        }
    }

    private void requestSmsCode() {
        String phone = ContentUtils.getEditTextValue(etPhone);
        // An invalid number never reaches the server; only a successful activation starts the
        // cooldown timer.
        if (PhoneValidator.isValidPhone(phone)) {
            ActivationRequest request = new ActivationRequest();
            request.setMobile(phone);
            addDisposable(ClassroomUserFacade.getInstance().activate(request).subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                @Override
                public void onValue(BooleanResponse value) {
                    showInterceptionDialog();
                    ToastHelper.showShort(R.string.access_validation_success);
                    smsTimer.start();
                    etPwd.requestFocus();
                }
            }));
        } else {
            ToastHelper.showShort(R.string.effective_mobile_phone);
        }
    }

    private void showInterceptionDialog() {
        // The dialog builder is created once and reused on later requests.
        if (interceptionDialog == null) {
            interceptionDialog = ((CommonDialog.Builder) CommonDialogService.getInstance()
                    .createDialog(this)
                    .setTitle(R.string.dialog_prompt))
                    .setMessage(R.string.verification_code_interception)
                    .addButton(R.string.cancel, dialog -> {
                        // The keyboard is reopened after a 200 ms delay so the dialog has
                        // dismissed before focus returns to the code field.
                        etPwd.postDelayed(() -> DensityUtils.showSoftInput(this, etPwd), 200);
                        dialog.dismiss();
                    }, null)
                    .addButton(R.string.well, dialog -> {
                        etPwd.postDelayed(() -> DensityUtils.showSoftInput(this, etPwd), 200);
                        dialog.dismiss();
                    }, null);
        }
        interceptionDialog.show(getSupportFragmentManager(), "VerificationCodeInterceptionDialogDialog");
    }


    class LoginTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int counts, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int counts) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = etPhone.getText().toString();
            ivPhoneClear.setVisibility(StringHelper.isNotEmpty(phone) ? View.VISIBLE : View.INVISIBLE);
            // Login is enabled only when both phone and code are non-empty; attemptLogin relies on
            // this flag.
            if (StringHelper.isNotEmpty(phone) && StringHelper.isNotEmpty(etPwd.getText().toString())) {
                loginEnabled = true;
                tvLogin.setEnabled(true);
            } else {
                loginEnabled = false;
                tvLogin.setEnabled(false);
            }
        }
    }

    private class SmsCountDownTimer extends CountDownTimer {


        SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Ticks can arrive after the activity is gone or views unbound, so UI updates are
            // skipped then.
            if (!isActivityDestroyed() && tvCode != null) {
                tvCode.setEnabled(true);
                tvCode.setTextColor(SkinResources.getInstance().getColor(R.color.blue_btn_text_color));
                tvCode.setText(R.string.get_sms_verification);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!isActivityDestroyed() && tvCode != null) {
                tvCode.setEnabled(false);
                tvCode.setTextColor(SkinResources.getInstance().getColor(R.color.com_alert_placeholder_color));
                tvCode.setText(new SpanUtils()
                        .append(getString(R.string.resend_code)).setFontSize(10)
                        .append(millisUntilFinished / 1000 + "")
                        .setForegroundColor(SkinResources.getInstance().getColor(R.color.com_title_color))
                        .create());
            }
        }
    }

    private void attemptLogin() {

        // Protocol agreement is checked before field validation so the popup appears even for
        // malformed input.
        if (!loginEnabled) return;

        if (!cbAgree.isChecked()) {
            // protocol
            ((LoginPresenter) presenter).showLoginProtocolPopup(this, cbAgree);

            return;
        }

        if (!validateInput()) return;

        login(ContentUtils.getEditTextValue(etPhone), ContentUtils.getEditTextValue(etPwd));

    }


    private void login(String phone, String code) {


        switch (webLoginType) {

            case "WEB_LOGIN_DIAN_JIAO":
                ((LoginPresenter) presenter).login(phone, code, LoginRequest.LoginMode.VERIFICATION_CODE_AND_BIND);
                break;
            // Falls through to the default case, so this type logs in with the plain
            // verification-code mode.
            case "WEB_LOGIN_HJY":


            default:
                ((LoginPresenter) presenter).login(phone, code, LoginRequest.LoginMode.VERIFICATION_CODE);
                break;

        }
    }


    private boolean validateInput() {
        if (StringHelper.isBlank(ContentUtils.getEditTextValue(etPhone))) {
            ToastHelper.showShort(R.string.please_input_right_phone_number);
            return false;
        } else if (!PhoneValidator.isValidPhone(ContentUtils.getEditTextValue(etPhone))) {
            ToastHelper.showShort(R.string.effective_mobile_phone);
            return false;
        } else if (StringHelper.isBlank(ContentUtils.getEditTextValue(etPwd))) {
            ToastHelper.showShort(R.string.register_input_activation);
            return false;
        }

        return true;
    }

    @Override
    public void onForeground() {
        ToastHelper.showShort(R.string.app_request_error);
    }

    @Override
    public void showLoading() {
        // Non-teachers go straight onward; teachers wait for the presenter to deliver teacher
        // info.
        if (Myself.get().isTeacher()) {
            ((LoginPresenter) presenter).getDisposables();
        } else {
            onBackground();
        }

    }

    private void goToMainActivity() {
        Intent intent = new Intent(FastLoginActivity.this, MainActivity.class);
        if (getIntent() != null) {
            // Reuses the launching intent so its extras, such as INTENT_XP_URL, reach
            // MainActivity.
            intent = getIntent().setClass(FastLoginActivity.this, MainActivity.class);
        }
        intent.putExtra(MainActivity.IS_FROM_LOGIN, true);
        startActivity(intent);
        DensityUtils.hideSoftInput(this, etPhone);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
        }
    }

    /**
     * Navigation runs first and finishes this activity; the HJY binding request still runs
     * afterwards under this activity's disposables.
     */
    public void onBackground() {

        if (StringUtils.isNotEmpty(authLoginParams)) {
            AuthLoginActivity.launch(this, authLoginParams);
            DensityUtils.hideSoftInput(this, etPhone);
            finish();
        } else {
            goToMainActivity();
        }

        String hjuPersonId = AppPreferences.getInstance(this).getHjuPersonId();
        if (StringUtils.equals(webLoginType, "WEB_LOGIN_HJY") && StringUtils.isNotEmpty(hjuPersonId)) {
            // 网页绑定登录进入时走绑定流程
            addDisposable(ClassroomUserFacade.getInstance()
                    .bindHjyCertification(hjuPersonId)
                    .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                        @Override
                        public void onValue(BooleanResponse value) {
                            if (value.isSuccessful()) {
                                ToastHelper.showShort(R.string.hjy_bind_success);
                            }
                            //无论是否成功都清空
                            AppPreferences.getInstance(FastLoginActivity.this).setHjuPersonId("");
                        }
                    }));

        }

    }

    @Override
    public void showMessage(String msg) {
        ToastHelper.showShort(msg);
    }

    @Override
    public void showEmptyState() {
        if (errorTimesDialog == null) {
            errorTimesDialog = ((CommonDialog.Builder) CommonDialogService.getInstance()
                    .createDialog(this)
                    .setTitle(R.string.pls_contact_customer_service))
                    .setMessage(R.string.verification_error_times_exceeded)
                    .addButton(R.string.oh_i_see, CommonDialog::dismiss, null);
        }
        errorTimesDialog.show(getSupportFragmentManager(), "VerificationErrorTimesExceededDialog");
    }

    @Override
    public void showPhoneNumber(String phone) {
        RegisterSelectedIdentityActivity.start(this, ContentUtils.getEditTextValue(etPhone), ContentUtils.getEditTextValue(etPwd));
    }

    @Override
    public void showTeacherInfo(GetTeacherInfoResponse response) {

        // Complete profiles continue directly; otherwise the profile screen is opened and its
        // result code returns here.
        if (response.isComplete()) {
            onBackground();
        } else {
            CompleteTeacherInfoActivity.startForResult(this, ContentUtils.getEditTextValue(etPhone), ContentUtils.getEditTextValue(etPwd), response);
        }
    }

    protected LoginPresenter newPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 4402 from a started screen continues onward regardless of request code.
        if (resultCode == 4402) {
            onBackground();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showVerificationCode(String code) {

    }

    @Override
    public void showAlert(String msg) {

    }

    @Override
    public void showToast(String text) {

    }

    @Override
    public boolean isLoginPage() {
        return true;
    }
}
