/*
 * Next-step handler that opens RegisterSuccessActivity with the activity's phone number under
 * extra_phone_num. It then finishes RegisterThirdActivity, so back does not return to it.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.view.View;

/** Registration is complete: shows the account. */
class RegisterThirdNextClickListener implements View.OnClickListener {
    private final RegisterThirdActivity activity;

    RegisterThirdNextClickListener(RegisterThirdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, RegisterSuccessActivity.class);
        intent.putExtra("extra_phone_num", activity.phoneNum);
        activity.startActivity(intent);
        activity.finish();
    }
}
