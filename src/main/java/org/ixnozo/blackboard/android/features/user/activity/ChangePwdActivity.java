/*
 * Validates the three password fields, asks the server to change the password, then hands off to
 * AccountNavigator, which logs the user out and closes this screen. Checks run in a fixed order,
 * and the first failure shows its toast and stops: both current and new password filled, the new
 * one valid, then the confirmation equal. onSaveClick just forwards to onSubmitClick, so both
 * entry points validate the same way.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.request.user.ChangePasswordRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.validate.InputValidator;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.user.common.AccountNavigator;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * Changes the password with the current one; who has forgotten it goes on to the reset by SMS
 * code (flow 2). After a change the user logs in again.
 */
public class ChangePwdActivity extends BaseActivity {

    private EditText currentPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ChangePwdActivity.class));
    }

    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.user_activity_change_pwd);
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTitleText(R.string.me_setting_change_pwd);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
        titleView.setRightTextBtn(getString(R.string.save));
        titleView.getRightTextBtn().setOnClickListener(new ChangePwdSaveClickListener(this));
        currentPwdEdit = findViewById(R.id.et_current_pwd);
        newPwdEdit = findViewById(R.id.et_new_pwd);
        confirmPwdEdit = findViewById(R.id.et_confirm_pwd);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new ChangePwdFirstClickListener(this));
        findViewById(R.id.bt_submit).setOnClickListener(new ChangePwdSubmitClickListener(this));
    }

    /** "Forgot the current password": reset it by SMS code as a password change. */
    final void onFirstButtonClick(View view) {
        ResetVerificationPasswordActivity.start(this, 2);
    }

    final void onSaveClick(View view) {
        onSubmitClick(view);
    }

    final void onSubmitClick(View view) {
        String current = ContentUtils.getEditTextValue(currentPwdEdit);
        String password = ContentUtils.getEditTextValue(newPwdEdit);
        // The current password is only checked for being filled; InputValidator's rules apply to
        // the new one only.
        if (StringHelper.isBlank(current) || StringHelper.isBlank(password)) {
            ToastHelper.show(R.string.please_input_password);
            return;
        }
        if (!InputValidator.isValidPassword(password)) {
            ToastHelper.show(R.string.password_not_valid, 1);
            return;
        }
        // Confirmation is compared after validity, so for a valid new password an empty
        // confirmation field shows the mismatch toast rather than the fill-in one.
        if (!password.equals(ContentUtils.getEditTextValue(confirmPwdEdit))) {
            ToastHelper.show(R.string.password_not_match);
            return;
        }
        // The request pairs the current and the new password; only a successful answer shows the
        // toast and logs out, and any other answer leaves the fields as they are.
        addDisposable(ClassroomUserFacade.getInstance()
                .changePassword(new ChangePasswordRequest(current, password))
                .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse response) {
                        if (response.isSuccessful()) {
                            ToastHelper.show(R.string.change_pwd_success);
                            // The navigator ends the session, so the user must log in again with
                            // the new password.
                            AccountNavigator.afterPasswordChanged(ChangePwdActivity.this);
                        }
                    }
                }));
    }
}
