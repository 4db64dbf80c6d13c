package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.view.View;

/** Opens the password reset, with the account typed so far as its mobile. */
class ForgetClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    ForgetClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ForgetPasswordActivity.class);
        intent.putExtra("user_mobile", activity.getInputText(activity.accountInput));
        activity.startActivity(intent);
    }
}
