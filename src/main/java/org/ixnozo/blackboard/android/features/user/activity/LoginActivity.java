/*
 * Runs the password-login screen. It shows the username row and keeps the login button enabled
 * only while both username and password are non-blank. On a login tap it checks that flag, then
 * the agreement checkbox, then the network, then the input, and only then hands the credentials to
 * LoginPresenter in PASSWORD mode. The presenter answers through the UserView callbacks here,
 * which show a toast or dialog, start a follow-up screen, call back into the presenter, or
 * continue through navigateAfterLogin, which opens MainActivity or, when the launching intent
 * carried auth params, AuthLoginActivity. canLogin is written by the text watchers and read on the
 * login tap, and authParamsJson is read from the intent during setup and used only when
 * navigating.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.region.DensityUtils;
import com.common.module.view.ToastHelper;
import com.common.module.view.dialog.CommonDialog;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.StringUtils;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.request.user.LoginRequest;
import com.ixravel.logic.http.response.GetTeacherInfoResponse;
import com.ixravel.commons.PhoneValidator;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.user.common.SessionState;
import org.ixnozo.blackboard.android.features.user.actions.LoginPresenter;
import org.ixnozo.blackboard.android.features.user.presenter.UserView;
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.mvp.MvpActivity;
import org.ixnozo.blackboard.android.ui.widget.SubTitleView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * Acts as the presenter's UserView, so the callback methods below are its only way to report login
 * outcomes back to the screen.
 */
public class LoginActivity extends MvpActivity<LoginPresenter> implements View.OnClickListener, UserView, IConstant {

    /**
     * Text used by the clear icon to empty the username field, which in turn fires the watcher and
     * disables the login button.
     */
    String emptyText = "";
    @BindView(R.id.tv_user_protocol)
    TextView tvUserProtocol;
    @BindView(R.id.tv_private_policy)
    TextView tvPrivatePolicy;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.text_right)
    TextView tvForget;
    @BindView(R.id.cb_pwd_display)
    CheckBox cbPwdDisplay;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.et_user_name)
    EditText etUserName;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.title_view)
    TitleView titleView;
    @BindView(R.id.cb_agree)
    CheckBox cbAgree;
    @BindView(R.id.subTitleView)
    SubTitleView subTitleView;


    /**
     * Built lazily on first use and then reused, so each later call only shows the same dialog
     * again.
     */
    private CommonDialog.Builder noPasswordDialog;
    private CommonDialog.Builder loginErrorDialog;
    /**
     * Because the builder is created only once, the message passed to showToast on the first call
     * is the one every later showing displays.
     */
    private CommonDialog.Builder resetPasswordDialog;
    /**
     * Set only by InputWatcher, so it stays false after setup until either field changes, even if
     * the username was prefilled.
     */
    private boolean canLogin = false;
    /**
     * Stays empty unless the launching intent carried KEY_AUTH_LOGIN_PARAMS_JSON, and that choice
     * later decides where navigateAfterLogin goes.
     */
    private String authParamsJson = "";

    @Override
    protected LoginPresenter createPresenter() {
        // Delegates to onBackground, so a subclass can override that method to supply a different
        // presenter.
        return onBackground();
    }

    protected LoginPresenter onBackground() {
        return new LoginPresenter(this);
    }

    @Override
    public void onPrepareData(Bundle bundle) {
        super.onPrepareData(bundle);
        // The content view must be set before the two setup steps below, because they look up and
        // configure views from this layout.
        setContentView(R.layout.activity_login);
        // View setup runs before listener registration, so the prefilled username set during setup
        // does not reach InputWatcher.
        dispatchDelegateEvent();
        finishLoadMore();
        finishRefresh();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the username field gets focus and the soft keyboard reopens
        // each time the screen returns to the front.
        etUserName.setFocusable(true);
        etUserName.requestFocus();
        DensityUtils.showSoftInput(LoginActivity.this, etUserName);
    }

    private void finishLoadMore() {
        subTitleView.setSubtitle(R.string.login_with_pwd);
        // The title back button goes through onBackPressed, so it behaves the same as the system
        // back key.
        titleView.showBackBtn()
                .setBackBtnPadding(R.string.back_20023_6)
                .setBackBtnOnClick(v -> onBackPressed());
        // The layout holds both a phone row and a username row, and this screen shows only the
        // username row.
        findViewById(R.id.rl_phone_num).setVisibility(View.GONE);
        findViewById(R.id.rl_user_name).setVisibility(View.VISIBLE);
        etPwd.setHint(R.string.input_login_pwd);
        tvForget.setVisibility(View.VISIBLE);
        tvForget.setText(R.string.login_forget_pwd);
        // The saved agreement state is restored before the listener is attached, so restoring it
        // does not immediately write it back to SessionState.
        cbAgree.setChecked(SessionState.getInstance().isEnabled());
        cbAgree.setOnCheckedChangeListener(LoginActivity::onAgreeChanged);
        //授权换账户登录 -- 带授权数据
        authParamsJson = getIntent().getStringExtra("KEY_AUTH_LOGIN_PARAMS_JSON");

        // When the caller passes "username", the field is prefilled and the cursor is placed after
        // the last character.
        String userName = getIntent().getStringExtra("username");
        if (!StringHelper.isEmpty(userName)) {
            etUserName.setText(userName);
            etUserName.setSelection(etUserName.length());
        }

        // The watcher is not yet attached at this point, so the clear icon's visibility for a
        // prefilled name has to be set by hand.
        ivClear.setVisibility(StringHelper.isNotBlank(ContentUtils.getEditTextValue(etUserName)) ? View.VISIBLE : View.INVISIBLE);
        tvCode.setVisibility(View.GONE);
        cbPwdDisplay.setVisibility(View.VISIBLE);
    }

    private void finishRefresh() {

        // Every click target routes to onClick below, which chooses the action by view id.
        tvUserProtocol.setOnClickListener(this);
        tvPrivatePolicy.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        cbPwdDisplay.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        // Each field gets its own watcher, but every watcher re-checks both fields, so editing
        // either one refreshes the login button.
        etUserName.addTextChangedListener(new InputWatcher());
        etPwd.addTextChangedListener(new InputWatcher());
    }

    /**
     * Only afterTextChanged does work; the other two callbacks are left empty.
     */
    class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String username = etUserName.getText().toString();
            // For example, a username of "   " counts as blank, so the clear icon is hidden and
            // the login button disabled whatever the password holds.
            ivClear.setVisibility(StringHelper.isNotBlank(username) ? View.VISIBLE : View.INVISIBLE);
            if (StringHelper.isNotBlank(username) && StringHelper.isNotBlank(etPwd.getText().toString())) {
                canLogin = true;
                tvLogin.setEnabled(true);
            } else {
                canLogin = false;
                tvLogin.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the click to EventDispatcher before dispatching on the view id.
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.cb_pwd_display: {
                // The CheckBox has already toggled by the time its click listener runs, so checked
                // means show the password and unchecked means mask it.
                if (!cbPwdDisplay.isChecked()) {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Keeps the cursor at the end of the password after the display mode changes.
                ContentUtils.moveCursorToEnd(etPwd);
            }
            break;
            case R.id.tv_login: {
                // This is the only path to a login request from the screen.
                showEmpty2();
            }
            break;
            case R.id.iv_clear: {
                etUserName.setText(emptyText);
            }
            break;
            case R.id.text_right: {
                // Opens the reset screen with mode 0 and whatever username is currently typed.
                ResetVerificationPasswordActivity.start(this, 0, ContentUtils.getEditTextValue(etUserName));
            }
            break;
            case R.id.tv_private_policy: {
                BridgeWebActivity.open(this, AppConfig.instance.serverConfig().getPrivacyPolicyUrl(), true, false);
            }
            break;
            case R.id.tv_user_protocol:{
                // Builds a view intent from the app's own URI prefix and BLACKBOARD_REGISTER from
                // IConstant, so whichever activity handles that URI shows the protocol.
                Uri uri = Uri.parse("ixnozo_blackboard:\\" + BLACKBOARD_REGISTER);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }break;
        }
    }

    /**
     * Static so it can serve as the method reference registered during setup; it saves the
     * agreement choice so that the next opening of this screen restores it.
     */
    static final void onAgreeChanged(CompoundButton buttonView, boolean isChecked) {
        SessionState.getInstance().setEnabled(isChecked);
    }

    /**
     * The checks run in order (enabled flag, agreement, network, input), and the first one that
     * fails ends the tap without sending a request.
     */
    private void showEmpty2() {
        if (!canLogin) {
            return;
        }
        if (!cbAgree.isChecked()) {
            // The popup receives cbAgree, and the tap ends here, so the user has to tap login
            // again after agreeing.
            presenter.showLoginProtocolPopup(LoginActivity.this, cbAgree);
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            String userName = ContentUtils.getEditTextValue(etUserName);
            String password = ContentUtils.getEditTextValue(etPwd);
            if (validateInput(userName, password)) {
                doLogin(userName, password);
            }
        } else {
            ToastHelper.ToastUtils.show(R.string.network_unavailable);
        }
    }

    private void doLogin(String userName, String password) {
        // Always uses PASSWORD mode; the presenter's reply comes back through the UserView methods
        // below.
        presenter.login(userName, password, LoginRequest.LoginMode.PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 4388 that carries data refills the username the same way setup does, 4402
        // continues navigation, and any other result goes to the superclass.
        if (resultCode == 4388 && data != null) {
            String userName = data.getStringExtra("username");
            if (!StringHelper.isEmpty(userName)) {
                etUserName.setText(userName);
                etUserName.setSelection(etUserName.length());
            }
        } else if (resultCode == 4402) {
            navigateAfterLogin();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Blank checks show a toast, while a failed phone check shows a dialog; for example, "abc"
     * with any password passes both blank checks but fails PhoneValidator.
     */
    private boolean validateInput(String userName, String password) {
        if (StringHelper.isBlank(userName)) {
            ToastHelper.ToastUtils.show(R.string.user_name_not_null);
            return false;
        }
        if (StringHelper.isBlank(password)) {
            ToastHelper.ToastUtils.show(R.string.password_not_null);
            return false;
        }
        if (!PhoneValidator.isValidPhone(userName)) {
            showAccountOrPwdError(getString(R.string.please_input_right_phone_number));
            return false;
        }
        return true;
    }

    @Override
    public void showMessage(String message) {
        ToastHelper.ToastUtils.show(message);
    }

    @Override
    public void onForeground() {
        ToastHelper.ToastUtils.show(R.string.app_request_error);
    }

    @Override
    public void showLoading() {
        // Teacher accounts go back to the presenter before leaving the screen, and all other
        // accounts navigate on at once.
        if (Myself.get().isTeacher()) {
            presenter.getDisposables();
        } else {
            navigateAfterLogin();
        }
    }

    //进入主页面
    private void goToMain(EditText etUserName) {
        // When an intent is present, it is re-targeted to MainActivity so that its extras, such as
        // "username", travel along with IS_FROM_LOGIN.
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        if (getIntent() != null) {
            intent = getIntent().setClass(LoginActivity.this, MainActivity.class);
        }
        intent.putExtra(MainActivity.IS_FROM_LOGIN, true);
        startActivity(intent);
        // The keyboard is hidden through the field passed in, which is the one that holds focus on
        // this screen.
        DensityUtils.hideSoftInput(this,etUserName);
        //finish掉FastLoginActivity
        FastLoginActivity activity = ActivityStack.getInstance().findActivity(FastLoginActivity.class);
        if (activity != null) {
            activity.finish();
        }
        // Finishes this screen as well, so back from MainActivity does not return to login.
        finish();
    }


    @Override
    public void hideLoading() {
        // The second button dismisses the dialog and also finishes this screen, while cancel only
        // dismisses it.
        if (noPasswordDialog == null) {
            noPasswordDialog = CommonDialogService.getInstance().createDialog(this)
                    .setTitle(R.string.no_password)
                    .setMessage(R.string.please_use_activation_to_login)
                    .addButton(R.string.dialog_cancel, CommonDialog::dismiss, null)
                    .addButton(R.string.login_with_activation, (dialog) -> {
                        dialog.dismiss();
                        finish();
                    }, null);
        }
        noPasswordDialog.show(getSupportFragmentManager(), "NoPasswordDialog");
    }

    @Override
    public void showEmptyState() {
        // An information-only dialog whose single button dismisses it.
        if (loginErrorDialog == null) {
            loginErrorDialog = CommonDialogService.getInstance().createDialog(this)
                    .setTitle(R.string.login_error_title)
                    .setMessage(R.string.pls_check_and_try_again)
                    .addButton(R.string.i_know, CommonDialog::dismiss, null);
        }
        loginErrorDialog.show(getSupportFragmentManager(), "LoginErrorDialog");
    }

    @Override
    public void showVerificationCode(String verificationCode) {
        // Records a statistics event before showing the given text in the prompt dialog.
        StatService.onEvent(MainApplication.instance, "pwd_auto_remind_forget", MainApplication.instance.getResources().getString(R.string.pwd_auto_remind_forget));
        showAccountOrPwdError(verificationCode);
    }

    @Override
    public void showPhoneNumber(String phoneNumber) {
        showAccountOrPwdError(phoneNumber);
    }

    @Override
    public void showAlert(String message) {
        showForgetDialog(message);
    }

    @Override
    public void showToast(String message) {
        // The reset button opens the reset screen with mode 3 and then clears the password, which
        // through InputWatcher disables the login button.
        if (resetPasswordDialog == null) {
            resetPasswordDialog = CommonDialogService.getInstance().createDialog(this)
                    .setMessage(message)
                    .addButton(R.string.dialog_cancel, CommonDialog::dismiss, null)
                    .addButton(R.string.reset_password, (dialog) -> {
                        dialog.dismiss();
                        ResetVerificationPasswordActivity.start(LoginActivity.this, 3, ContentUtils.getEditTextValue(etUserName));
                        etPwd.getText().clear();
                    }, null);
        }
        resetPasswordDialog.show(getSupportFragmentManager(), "RestPasswordDialog");
    }

    @Override
    public boolean allowsFloating() {
        return true;
    }

    @Override
    public void showTeacherInfo(GetTeacherInfoResponse teacherInfoResponse) {
        // An incomplete profile sends the typed username and password along with the response to
        // CompleteTeacherInfoActivity, whose result comes back through onActivityResult.
        if (teacherInfoResponse.isComplete()) {
            navigateAfterLogin();
        } else {
            CompleteTeacherInfoActivity.startForResult(this,
                    ContentUtils.getEditTextValue(etUserName),
                    ContentUtils.getEditTextValue(etPwd),
                    teacherInfoResponse);
        }

    }

    /**
     * Public and reached from onActivityResult, showLoading and showTeacherInfo; it finishes this
     * screen on both branches, directly here or inside goToMain.
     */
    public void navigateAfterLogin() {
        if (StringUtils.isEmpty(authParamsJson)) {
            goToMain(etUserName);
        } else {
            AuthLoginActivity.launch(this, authParamsJson);
            finish();
        }
    }

    /**
     * Unlike the cached dialogs, this one is built anew on each call, so repeated errors each show
     * their own message.
     */
    private void showAccountOrPwdError(String verificationCode) {
        CommonDialogService.getInstance().createDialog(this)
                .setTitle(R.string.dialog_prompt)
                .setMessage(verificationCode)
                .addButton(R.string.ok, CommonDialog::dismiss, null)
                .show(getSupportFragmentManager(), "AccountOrPwdErrorDialogDialog");
    }

    private void showForgetDialog(String msg) {
        CommonDialogService.getInstance().createDialog(this)
                .setTitle(R.string.dialog_prompt)
                .setMessage(msg)
                .addButton(R.string.ok, CommonDialog::dismiss, null)
                .addButton(R.string.retrieve_password_verify_account, (dialog) -> {
                    // Reuses the forget-password click path, which opens the reset screen in mode
                    // 0 with the current username.
                    tvForget.performClick();
                    dialog.dismiss();
                }, null)
                .show(getSupportFragmentManager(), "ForgetDialog");

    }
}
