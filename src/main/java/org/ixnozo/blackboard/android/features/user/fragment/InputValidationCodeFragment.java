/*
 * Collects the code sent to a new phone number and submits it to change the account's mobile, then
 * ends the session and opens the login screen under that number. The number arrives as an
 * argument, and a 60-second timer starts as soon as the views are set up, keeping the resend link
 * unclickable until it finishes. Each finish flips useVoiceCode, so resend clicks alternate
 * between repeating the activation request and opening a dialog that asks for a voice check. A
 * successful change opens a non-cancelable dialog; its button, or destroying the fragment while
 * that dialog exists, logs out and opens FastLoginActivity.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.BaseFragment;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.skin.SkinResources;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastHelper;
import com.ixravel.commons.AppConfig;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.MiscFacade;
import org.ixnozo.blackboard.protocol.request.ActivationRequest;
import com.ixravel.logic.http.request.user.PersonalMobileRequest;
import com.ixravel.logic.http.response.BooleanResponse;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.user.activity.FastLoginActivity;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.ui.widget.VerificationCodeView;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class InputValidationCodeFragment extends BaseFragment {

    /**
     * Dialog builders are created on first use and reused on later clicks. loginAgainDialog is
     * also the marker onDestroy checks when deciding whether to log out.
     */
    private CommonDialog.Builder verificationMessageDialog;
    private CommonDialog.Builder phoneVerificationTipsDialog;
    private CommonDialog.Builder loginAgainDialog;

    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.rl_verification)
    VerificationCodeView rlVerification;
    @BindView(R.id.tv_sms_sending)
    TextView tvSmsSending;
    @BindView(R.id.tv_countdown_verification)
    TextView tvCountdownVerification;
    @BindView(R.id.tv_verification)
    TextView tvVerification;

    /**
     * Set from the arguments in onCreateView. It is the mobile sent with every request here and
     * the username extra handed to the login screen.
     */
    private String phoneNum = null;
    private VerificationCountDownTimer countDownTimer;
    /**
     * Chooses what a click on the countdown link does: true sends the activation request again,
     * false opens the voice-check tips dialog. It starts true and each timer finish flips it, so
     * the first click after the initial countdown opens the tips dialog.
     */
    private boolean useVoiceCode = true;

    /**
     * Stores the number under the same key that loadPhoneNumArgument reads. An instance created
     * without these arguments has null getArguments(), and onCreateView then throws.
     */
    public static InputValidationCodeFragment newInstance(String phoneNum) {
        InputValidationCodeFragment fragment = new InputValidationCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone_num_key", phoneNum);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.input_validation_code_fragment, container, false);
        // A clickable root consumes touches, so they do not fall through to views behind this
        // fragment.
        v.setClickable(true);
        // Views must be bound and phoneNum loaded before setupViews runs, because setupViews
        // writes phoneNum into tvSmsSending and registers listeners on the bound views.
        bindViews(v);
        loadPhoneNumArgument();
        setupViews();
        return v;
    }

    @OnClick(R.id.tv_verification)
    public void verificationPromptClick() {
        showVerificationMessage();
    }

    private void loadPhoneNumArgument() {
        phoneNum = getArguments().getString("phone_num_key");
    }

    @OnClick(R.id.tv_countdown_verification)
    public void countDownVerificationClick() {
        // The link is only clickable after a countdown finishes. On success the activation branch
        // restarts the countdown. On failure nothing changes and the link stays clickable.
        if (useVoiceCode) {
            ActivationRequest request = new ActivationRequest();
            request.setMobile(phoneNum);
            addDisposable(ClassroomUserFacade.getInstance().activate(request).subscribe(
                    new ValueListener.ValueListenerBase() {
                        @Override
                        public void onValue(Object value) {
                            handleResponse((BooleanResponse) value);
                        }

                        public void handleResponse(BooleanResponse getVerificationCodeResponse) {
                            if (getVerificationCodeResponse.isSuccessful()) {
                                // Restarting makes the link unclickable again until the next
                                // finish, which flips useVoiceCode once more.
                                startCountdown();
                                ToastHelper.show(R.string.access_validation_success);
                            }
                        }
                    }));
        } else {
            showPhoneVerificationTips();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes to the code view's inner EditText each time the fragment resumes, so typing
        // lands in the code field.
        rlVerification.getEditText().requestFocus();
        rlVerification.getEditText().setFocusable(true);
    }

    private void setupViews() {
        tvSmsSending.setText(getResources().getString(R.string.please_fill_in, phoneNum));
        // 60 000 ms in total with 1 000 ms ticks; onTick shows the whole seconds left.
        countDownTimer = new VerificationCountDownTimer(60000, 1000);
        // A count of exactly 4 sets both enabled and clickable. Any other count, including after a
        // character is deleted, disables confirm.
        rlVerification.setOnEditTextListener(count -> {
            btnConfirm.setEnabled(count == 4);
            btnConfirm.setClickable(count == 4);
        });
        // The countdown starts straight away because UpdatePhoneFragment has already requested a
        // code before pushing this fragment.
        startCountdown();
    }

    private void startCountdown() {
        // Clickability is turned off before the timer starts, so the link cannot fire during the
        // countdown; onFinish turns it back on.
        tvCountdownVerification.setClickable(false);
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onTick and onFinish from writing to tvCountdownVerification after its
        // view is gone.
        countDownTimer.cancel();
    }

    @OnClick(R.id.btn_confirm)
    public void confirmClick() {

        PersonalMobileRequest request = new PersonalMobileRequest();
        request.setMobile(phoneNum);
        // The code is whatever the code view holds. Confirm is only enabled when its listener
        // reported a count of 4.
        request.setCode(rlVerification.getEditContent());
        request.setDeviceToken(AppConfig.instance.device().getDeviceUuid());

        addDisposable(ClassroomUserFacade.getInstance()
                .changeMobile(request)
                .withLoading(new LoadingDialogCallback())
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object value) {
                        handleResponse((BooleanResponse) value);
                    }

                    public void handleResponse(BooleanResponse booleanResponse) {
                        if (booleanResponse.isSuccessful()) {
                            // On success the version info is cleared, a "user_phone_num_change"
                            // statistics event is recorded, the keyboard is hidden, and then the
                            // re-login dialog opens with the submitted mobile.
                            AppPreferences.getInstance(hostContext).clearVersionInfo();
                            StatService.onEvent(MainApplication.installExceptionHandler()
                                    , "user_phone_num_change"
                                    , MainApplication.installExceptionHandler().getResources().getString(R.string.user_phone_num_change));
                            ContentUtils.hideSoftInput(hostContext, rlVerification.getEditText());
                            showLoginOutDialog(request.getMobile());
                        } else {
                            // A response without the success flag and an error from the call both
                            // show the same failure toast and leave the screen as it is.
                            ToastHelper.show(R.string.the_replacement_number_failed);
                        }

                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        ToastHelper.show(R.string.the_replacement_number_failed);
                    }
                }));
    }

    /**
     * An inner class, so it reads and writes the fragment's useVoiceCode and
     * tvCountdownVerification directly.
     */
    class VerificationCountDownTimer extends CountDownTimer {

        public VerificationCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            // Finish restores the active colour and full alpha. It then flips useVoiceCode and
            // labels the link for the action the next click will take.
            tvCountdownVerification.setTextColor(SkinResources.getInstance()
                    .getColor2(R.color.blue_btn_text_color));
            tvCountdownVerification.setAlpha(1);
            if (useVoiceCode) {
                useVoiceCode = false;
                tvCountdownVerification.setText(getResources().getString(R.string.get_phone_verification));
            } else {
                useVoiceCode = true;
                tvCountdownVerification.setText(getResources().getString(R.string.get_sms_verification));
            }

            tvCountdownVerification.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick dims the link and prefixes whole seconds left, using integer division: 42
            // 500 ms shows "42s". The suffix is answering_validation while useVoiceCode is true
            // and sms_validation otherwise.
            tvCountdownVerification.setTextColor(SkinResources.getInstance()
                    .getColor2(R.color.btn_blue_text_disable_color));
            tvCountdownVerification.setAlpha(0.3f);
            if (useVoiceCode) {
                tvCountdownVerification.setText(millisUntilFinished / 1000 + "s" +
                        getResources().getString(R.string.answering_validation));
            } else {
                tvCountdownVerification.setText(millisUntilFinished / 1000 + "s" +
                        getResources().getString(R.string.sms_validation));
            }

        }

    }

    /**
     * Cancel only dismisses. Confirm dismisses and then calls verifyVoice for phoneNum: success
     * restarts the countdown and shows a toast, and any other response shows the voice-request
     * error toast.
     */
    public void showPhoneVerificationTips() {
        if (phoneVerificationTipsDialog == null) {
            phoneVerificationTipsDialog = CommonDialogService.getInstance().createDialog(hostContext)
                    .setTitle(R.string.tips_title)
                    .setMessage(R.string.phone_verification_tips)
                    .addButton(R.string.dialog_cancel, CommonDialog::dismiss, null)
                    .addButton(R.string.dialog_confirm, (CommonDialog dialog) -> {
                        dialog.dismiss();
                        ClassroomUserFacade.getInstance().verifyVoice(phoneNum).subscribe(
                                new ValueListener.ValueListenerBase() {
                                    @Override
                                    public void onValue(Object value) {
                                        handleResponse((BooleanResponse) value);
                                    }

                                    public void handleResponse(BooleanResponse response) {
                                        if (response.isSuccessful()) {
                                            startCountdown();
                                            ToastHelper.show(R.string.verify_phone_tips);
                                        } else {
                                            ToastHelper.show(R.string.voice_activation_reqeust_error);
                                        }
                                    }
                                });

                    }, null);
        }
        phoneVerificationTipsDialog.show(hostActivity.getSupportFragmentManager(), "PhoneVerificationTipsDialog");
    }

    /**
     * A purely informational dialog with a single button that dismisses it.
     */
    private void showVerificationMessage() {
        if (verificationMessageDialog == null) {
            verificationMessageDialog = CommonDialogService.getInstance().createDialog(hostContext)
                    .setTitle(R.string.verification_title)
                    .setMessage(R.string.verification_message)
                    .addButton(R.string.i_know, CommonDialog::dismiss, null);
        }
        verificationMessageDialog.show(hostActivity.getSupportFragmentManager(), "VerificationMessageDialog");
    }

    /**
     * Non-cancelable, so only its button leads on. The mobile is written into the message only
     * when the builder is created, and it stays cached until the button clears it.
     */
    private void showLoginOutDialog(String mobile) {
        if (loginAgainDialog == null) {
            loginAgainDialog = CommonDialogService.getInstance().createDialog(hostContext)
                    .setCancelable(false)
                    .setTitle(R.string.replace_number_successfully)
                    .setMessage(getResources().getString(R.string.next_time_login, mobile))
                    .addButton(R.string.login_again, (CommonDialog dialog) -> {
                        // This is cleared before refreshList so that onDestroy, which runs once
                        // finishAffinity tears the activity down, sees null and does not log out a
                        // second time.
                        loginAgainDialog = null;
                        refreshList();
                    }, null);
        }
        loginAgainDialog.show(hostActivity.getSupportFragmentManager(), "LoginOutDialog");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A re-login dialog that was built but never answered still ends in logout and the login
        // screen when the fragment is destroyed.
        if(loginAgainDialog!=null){
            refreshList();
        }
    }

    private void refreshList() {
        // Logs out first, then closes this activity together with those below it in the task that
        // share its affinity. It then starts the login screen with phoneNum as "username" and
        // clears the version info.
        MiscFacade.getInstance().logout();
        Intent intent = new Intent(hostContext, FastLoginActivity.class);
        intent.putExtra("username", phoneNum);
        getActivity().finishAffinity();
        startActivity(intent);
        AppPreferences.getInstance(hostContext).clearVersionInfo();
    }
}
