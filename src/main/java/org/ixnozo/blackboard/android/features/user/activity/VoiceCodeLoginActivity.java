/*
 * Phone sign-in screen whose second field takes a numeric code the user requests through
 * ClassroomUserFacade.verifyVoice. onPrepareData inflates the layout, creates the 60-second resend
 * timer, adapts the shared login layout to code entry and then wires listeners, while one
 * TextWatcher keeps loginEnabled and the login button in step with both fields. login passes three
 * gates before LoginPresenter.login runs in VERIFICATION_CODE mode, and the presenter answers
 * through the UserView callbacks. onBackground opens MainActivity and closes the login screens; it
 * is reached from showLoading, showTeacherInfo and a 4402 activity result.
 */
package org.ixnozo.blackboard.android.features.user.activity;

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

import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.service.impl.BottomDialogService;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.skin.SkinResources;
import com.common.module.region.DensityUtils;
import com.common.module.view.dialog.BottomDialog;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.request.user.LoginRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.GetTeacherInfoResponse;
import com.ixravel.commons.PhoneValidator;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.user.actions.LoginPresenter;
import org.ixnozo.blackboard.android.features.user.presenter.UserView;
import org.ixnozo.blackboard.android.features.user.common.SessionState;
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpActivity;
import org.ixnozo.blackboard.android.ui.widget.SubTitleView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * Acts as the click listener for its own views and as the UserView that the LoginPresenter reports
 * back to.
 */
public class VoiceCodeLoginActivity extends MvpActivity implements View.OnClickListener, UserView {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.iv_phone_clear)
    ImageView ivPhoneClear;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.text_right)
    TextView tvProblem;
    @BindView(R.id.tv_user_protocol)
    TextView tvUserProtocol;
    @BindView(R.id.subTitleView)
    SubTitleView subTitleView;
    @BindView(R.id.tv_private_policy)
    TextView tvPrivatePolicy;
    @BindView(R.id.cb_agree)
    CheckBox cbAgree;
    /**
     * The three dialog builders are created lazily on first use and reused for every later show.
     */
    private BottomDialog.Builder problemDialog;
    private CommonDialog.Builder errorDialog;
    private CommonDialog.Builder tipsDialog;
    /**
     * Written only by LoginInputWatcher; login() does nothing while it is false, so both fields
     * must be non-blank first.
     */
    private boolean loginEnabled = false;

    /**
     * Created in onPrepareData, started only after a successful verifyVoice response, and
     * cancelled in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;

    /**
     * setContentView must run before finishLoadMore and initViews touch the bound views. The timer
     * runs 60 * 1000 = 60000 ms with a 1000 ms interval, so the resend label counts down about
     * sixty seconds.
     */
    @Override
    public void onPrepareData(final Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_login);
        dispatchDelegateEvent();
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        // finishLoadMore runs before initViews, so its prefill of etPhone happens before the text
        // watcher is attached and does not fire it.
        finishLoadMore();
        initViews();
    }

    /**
     * Delegates to the overridable newLoginPresenter; the casts to LoginPresenter throughout this
     * class need the presenter in use to be one.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newLoginPresenter();
    }


    //验证码计时器时长
    private class CodeCountDownTimer extends CountDownTimer {

        CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks can still arrive after the activity is destroyed or after unbind has set
            // tvCode to null, so both are checked before touching the view.
            if (isActivityDestroyed() || tvCode == null) {
                return;
            }
            // While counting, the button is disabled and greyed, and its text is the resend label
            // followed by the whole seconds left; for example 45300 ms left shows 45.
            tvCode.setEnabled(false);
            tvCode.setTextColor(SkinResources.getInstance().getColor(R.color.com_alert_placeholder_color));
            tvCode.setText(new SpanUtils()
                    .append(getString(R.string.resend_code))
                    .setFontSize(10)
                    .append(millisUntilFinished / 1000 + "")
                    .setForegroundColor(SkinResources.getInstance().getColor(R.color.com_title_color))
                    .create());

        }

        @Override
        public void onFinish() {
            if (isActivityDestroyed() || tvCode == null) {
                return;
            }
            // Re-enables the button with the blue colour and the original label so a new code can
            // be requested.
            tvCode.setEnabled(true);
            tvCode.setTextColor(SkinResources.getInstance().getColor(R.color.blue_btn_text_color));
            tvCode.setText(R.string.get_phone_verification);
        }
    }


    /**
     * Each resume focuses the phone field and opens the soft keyboard on it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        etPhone.setFocusable(true);
        etPhone.requestFocus();
        DensityUtils.showSoftInput(this, etPhone);
    }

    /**
     * Adapts the shared activity_login layout to code entry: the phone row replaces the username
     * row, the password display toggle is hidden but keeps its space, and etPwd becomes a
     * digits-only field capped at 6 characters.
     */
    private void finishLoadMore() {
        subTitleView.setSubtitle(R.string.voice_activation);

        titleView.showBackBtn()
                .setBackBtnPadding(R.string.back_20023_5)
                .setBackBtnOnClick(v -> onBackPressed());

        findViewById(R.id.rl_phone_num).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_user_name).setVisibility(View.GONE);
        findViewById(R.id.cb_pwd_display).setVisibility(View.INVISIBLE);
        tvCode.setText(R.string.get_phone_verification);
        etPwd.setHint(R.string.input_phone_code);
        etPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        etPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        tvProblem.setVisibility(View.VISIBLE);
        tvProblem.setText(R.string.login_problem);

        // The agreement box starts from the value stored in SessionState, which onAgreeChanged
        // keeps up to date.
        cbAgree.setChecked(SessionState.getInstance().isEnabled());
        cbAgree.setOnCheckedChangeListener(VoiceCodeLoginCheckedListener.LISTENER);

        // A non-empty username extra prefills the phone field and puts the cursor at its end.
        final String username = getIntent().getStringExtra("username");
        if (!StringHelper.isEmpty(username)) {
            etPhone.setText(username);
            etPhone.setSelection(etPhone.length());
        }
        // The watcher is not attached yet, so the clear icon is set by hand here; likewise
        // loginEnabled stays false until either field is edited.
        ivPhoneClear.setVisibility(StringHelper.isNotBlank(ContentUtils.getEditTextValue(etPhone)) ? View.VISIBLE : View.INVISIBLE);

    }


    /**
     * Stores the agreement state in the SessionState singleton so finishLoadMore reads it back the
     * next time the screen is set up; the button argument is unused.
     */
    static final void onAgreeChanged(final CompoundButton buttonView, final boolean isChecked) {
        SessionState.getInstance().setEnabled(isChecked);
    }

    /**
     * One watcher serves both fields because afterTextChanged reads both EditTexts directly
     * instead of the Editable it receives.
     */
    private void initViews() {
        tvUserProtocol.setOnClickListener(this);
        tvPrivatePolicy.setOnClickListener(this);
        ivPhoneClear.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvProblem.setOnClickListener(this);
        LoginInputWatcher watcher = new LoginInputWatcher();
        etPhone.addTextChangedListener(watcher);
        etPwd.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        // The click is reported to EventDispatcher before dispatching on the view id; ids that
        // match no case do nothing.
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.iv_phone_clear:
                // Clearing the text fires the watcher, which hides the clear icon and disables
                // login.
                etPhone.setText("");
                break;
            case R.id.tv_user_protocol: //register protocol
                // Builds a custom-scheme URI from IConstant.BLACKBOARD_REGISTER and opens it with
                // ACTION_VIEW, so some activity must handle that scheme or startActivity throws
                // ActivityNotFoundException.
                Uri uri = Uri.parse("ixnozo_blackboard:\\" + IConstant.BLACKBOARD_REGISTER);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
                break;
            case R.id.tv_code:
                requestVoiceCode();
                break;
            case R.id.tv_login:
                login();
                break;

            case R.id.text_right:
                showProblemDialog();
                break;

            case R.id.tv_private_policy: // private policy
                // The privacy policy URL comes from the server config held by AppConfig and opens
                // in BridgeWebActivity.
                BridgeWebActivity.open(this, AppConfig.instance.serverConfig().getPrivacyPolicyUrl(), true, false);
                break;
        }
    }

    /**
     * An invalid phone only shows a toast and sends nothing; otherwise the request is registered
     * with addDisposable. A successful BooleanResponse starts the countdown and shows the tips
     * dialog, and any other response shows a toast.
     */
    private void requestVoiceCode() {
        final String phone = ContentUtils.getEditTextValue(etPhone);
        if (!PhoneValidator.isValidPhone(phone)) {
            ToastUtils.show(R.string.effective_mobile_phone);
            return;
        }
        addDisposable(ClassroomUserFacade.getInstance().verifyVoice(phone).subscribe(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                // The value is cast to BooleanResponse, so verifyVoice must emit that type or this
                // throws ClassCastException.
                onResponse((BooleanResponse) value);
            }

            public void onResponse(final BooleanResponse response) {
                if (response.isSuccessful()) {
                    countDownTimer.start();
                    showVoiceActivationTips();
                } else {
                    ToastUtils.show(R.string.voice_activation_reqeust_error);
                }
            }
        }));


    }

    /**
     * Built once with a dismiss-only button, then shown under the tag VoiceActivationTipsDialog
     * each time a code is sent.
     */
    private void showVoiceActivationTips() {
        if (tipsDialog == null) {
            tipsDialog = ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(this)
                    .setTitle(R.string.voice_activation_tips_title))
                    .setMessage(R.string.voice_activation_tips)
                    .setPositiveButton(R.string.i_know, CommonDialog::dismissDialog, null);
        }
        tipsDialog.show(getSupportFragmentManager(), "VoiceActivationTipsDialog");
    }

    /**
     * Three gates in order: both fields non-blank via loginEnabled, agreement checked, then
     * checkLoginInput. For example, with both fields filled but the box unchecked, the presenter's
     * protocol popup is shown for cbAgree and nothing is sent.
     */
    private void login() {
        if (!loginEnabled) {
            return;
        }
        if (!cbAgree.isChecked()) {
            ((LoginPresenter) presenter).showLoginProtocolPopup(VoiceCodeLoginActivity.this, cbAgree);
            return;
        }
        if (checkLoginInput()) {
            doLogin(ContentUtils.getEditTextValue(etPhone), ContentUtils.getEditTextValue(etPwd));
        }
    }

    /**
     * The code typed in etPwd goes in the password position of the presenter call, together with
     * the VERIFICATION_CODE login mode.
     */
    private void doLogin(final String phone, final String code) {
        ((LoginPresenter) presenter).login(phone, code, LoginRequest.LoginMode.VERIFICATION_CODE);
    }

    /**
     * Stops at the first failure with its own toast: a blank phone, then a non-blank phone that
     * PhoneValidator rejects, then a blank code.
     */
    private boolean checkLoginInput() {
        if (StringHelper.isBlank(ContentUtils.getEditTextValue(etPhone))) {
            ToastUtils.show(R.string.please_input_right_phone_number);
            return false;
        }

        if (!PhoneValidator.isValidPhone(ContentUtils.getEditTextValue(etPhone))) {
            ToastUtils.show(R.string.effective_mobile_phone);
            return false;
        }

        if (StringHelper.isBlank(ContentUtils.getEditTextValue(etPwd))) {
            ToastUtils.show(R.string.register_input_activation);
            return false;
        }
        return true;
    }

    /**
     * Lazily built bottom sheet with two items: one dials the number held in the
     * customer_service_phone_number string, the other dismisses the sheet.
     */
    private void showProblemDialog() {
        if (problemDialog == null) {
            problemDialog = BottomDialogService.getInstance().createDialog(this)
                    .addItem(R.string.call_customer_service, dialog -> {
                        ContentUtils.callPhone((Context) this, getResources().getString(R.string.customer_service_phone_number));
                    }, R.string.call_customer_service_20024_1, null)
                    .addItem(R.string.dialog_cancel, BottomDialog::dismissDialog, R.string.cancel_20024_2, null);
        }
        problemDialog.show(getSupportFragmentManager(), "VoiceCodeLoginProblemDialog");
    }

    /**
     * Branches on the role in Myself: for a teacher it only calls getDisposables on the presenter,
     * while anyone else leaves through onBackground at once.
     */
    @Override
    public void showLoading() {
        if (Myself.get().isTeacher()) {
            ((LoginPresenter) presenter).getDisposables();
        } else {
            onBackground();
        }
    }

    @Override
    public void hideLoading() {

    }

    /**
     * Cancelling stops further ticks; the guard in the timer covers any callback already under
     * way.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Builds the dialog once and shows it under a fixed tag each time this is called.
     */
    @Override
    public void showEmptyState() {
        //验证错误次数过多,请联系客服处理
        if (errorDialog == null) {
            errorDialog = ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(this)
                    .setTitle(R.string.pls_contact_customer_service))
                    .setMessage(R.string.verification_error_times_exceeded)
                    .setPositiveButton(R.string.oh_i_see, CommonDialog::dismissDialog, null);
        }
        errorDialog.show(getSupportFragmentManager(), "VerificationErrorTimesExceededDialog");
    }

    @Override
    public void showMessage(final String message) {
        ToastUtils.show(message);
    }

    @Override
    public void showVerificationCode(final String message) {

    }

    @Override
    public void showAlert(final String message) {

    }

    /**
     * The phoneNumber argument is not used; the phone and code still in the fields are passed to
     * RegisterSelectedIdentityActivity.
     */
    @Override
    public void showPhoneNumber(final String phoneNumber) {
        RegisterSelectedIdentityActivity.start(this, ContentUtils.getEditTextValue(etPhone), ContentUtils.getEditTextValue(etPwd));
    }

    /**
     * A complete profile goes straight to MainActivity; otherwise CompleteTeacherInfoActivity is
     * started for a result, which onActivityResult handles.
     */
    @Override
    public void showTeacherInfo(final GetTeacherInfoResponse data) {
        if (data.isComplete()) {
            onBackground();
        } else {
            CompleteTeacherInfoActivity.startForResult(this, ContentUtils.getEditTextValue(etPhone), ContentUtils.getEditTextValue(etPwd), data);
        }
    }

    @Override
    public void showToast(final String message) {

    }

    /**
     * Reuses the launching intent, retargeted to MainActivity so its extras carry over, and adds
     * IS_FROM_LOGIN. Any FastLoginActivity still on the ActivityStack is finished along with this
     * one, so neither stays behind MainActivity.
     */
    public void onBackground() {
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent() != null) {
            intent = getIntent().setClass(this, MainActivity.class);
        }
        intent.putExtra(MainActivity.IS_FROM_LOGIN, true);
        startActivity(intent);
        DensityUtils.hideSoftInput(this, etPhone);
        FastLoginActivity fastLoginActivity = ActivityStack.getInstance().findActivity(FastLoginActivity.class);
        if (fastLoginActivity != null) {
            fastLoginActivity.finish();
        }
        finish();
    }

    /**
     * Shows only the generic app_request_error toast.
     */
    @Override
    public void onForeground() {
        ToastUtils.show(R.string.app_request_error);
    }

    /**
     * Result code 4402 is routed to onBackground; every other result goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 4402) {
            onBackground();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Factory hook used by createPresenter; an override must still return a LoginPresenter because
     * of the casts in this class.
     */
    protected LoginPresenter newLoginPresenter() {
        return new LoginPresenter(this);
    }

    /**
     * Recomputes the clear icon and loginEnabled after every edit of either field; for example, a
     * typed phone with an empty code field leaves login disabled.
     */
    class LoginInputWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = etPhone.getText().toString();
            ivPhoneClear.setVisibility(StringHelper.isNotBlank(phone) ? View.VISIBLE : View.INVISIBLE);

            if (StringHelper.isNotBlank(phone) && StringHelper.isNotBlank(etPwd.getText().toString())) {
                loginEnabled = true;
                tvLogin.setEnabled(true);
            } else {
                loginEnabled = false;
                tvLogin.setEnabled(false);
            }
        }
    }


}
